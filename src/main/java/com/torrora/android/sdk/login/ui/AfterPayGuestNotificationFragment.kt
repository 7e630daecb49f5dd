/*
 * Shows a notice screen after payment with exit, continue and bind buttons and a content text
 * whose marked parts are colored in the warning color. initViews wires each button to a stateless
 * listener object that only posts an EventMessage on the default EventBus, so the host reacts to
 * the code rather than to the fragment: exit and continue both post 0 and bind posts 7. The
 * content comes from a string resource and goes through setContentSpans, which strips the markers
 * and colors the text between them.
 */
package com.torrora.android.sdk.login.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.util.ColorUtils

class AfterPayGuestNotificationFragment : BaseFragment() {
    companion object {
        fun newInstance(): AfterPayGuestNotificationFragment {
            return AfterPayGuestNotificationFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_after_pay_guest_notification
    }

    override fun initData() {
    }

    override fun initViews(view: View) {
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
        view.findViewById<Button>(R.id.btn_continue).setOnClickListener(ContinueClickListener)
        view.findViewById<Button>(R.id.btn_bind).setOnClickListener(BindClickListener)
        // The content view is optional in the layout; when it is absent no text is set.
        view.findViewById<TextView>(R.id.tv_content)?.let {
            val s = getString(R.string.qg_guest_bind_content_after_pay)
            setContentSpans(it, s)
        }

    }

    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(0))
        }
    }

    private object ContinueClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(0))
        }
    }

    private object BindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(7))
        }
    }

    // Highlights the three parts enclosed in "@@" markers; each removed marker shifts later offsets by two.
    private fun setContentSpans(view: TextView, s: String) {
        val firstStartPos = s.indexOf("@@")
        // Each search starts one character past the previous match, so the six calls find the six
        // markers in order.
        val firstEndPos = s.indexOf("@@", firstStartPos + 1)

        val secondStartPos = s.indexOf("@@", firstEndPos + 1)
        val secondEndPos = s.indexOf("@@", secondStartPos + 1)

        val thirdStartPos = s.indexOf("@@", secondEndPos + 1)
        val thirdEndPos = s.indexOf("@@", thirdStartPos + 1)
        val realText = s.replace("@@", "")
        val spannableString = SpannableStringBuilder(realText)
        // With no marker nothing is colored. Example: "a@@bc@@d@@ef@@g@@h@@" has markers at 1, 5,
        // 8, 12, 15 and 18 and realText "abcdefgh"; the spans become 1..5-2 = 1..3 ("bc"),
        // 8-4..12-6 = 4..6 ("ef") and 15-8..min(18-10, 8) = 7..8 ("h").
        if (firstStartPos != -1) {
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)),
                    firstStartPos,
                    firstEndPos - 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)),
                    secondStartPos - 4,
                    secondEndPos - 6,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)),
                    thirdStartPos - 8,
                    (thirdEndPos - 10).coerceAtMost(realText.length),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        view.text = spannableString
    }
}
