/*
 * Shows a notice to guest players with exit, continue and bind buttons, an optional link that
 * opens a web page, and a content text with highlighted parts. Exit and continue both post code 10
 * on the default EventBus and bind posts 7, so the host decides what follows. The content is read
 * from a string resource and passed to setContentSpans, which removes the markers and colors the
 * text in the warning color.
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
import com.torrora.android.sdk.util.BrowserUtils
import com.torrora.android.sdk.util.ColorUtils

class GuestNotificationFragment : BaseFragment() {
    companion object {
        fun newInstance(): GuestNotificationFragment {
            return GuestNotificationFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_guest_notification
    }

    override fun initData() {
    }

    override fun initViews(view: View) {
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
        view.findViewById<Button>(R.id.btn_continue).setOnClickListener(ContinueClickListener)
        view.findViewById<Button>(R.id.btn_bind).setOnClickListener(BindClickListener)
        // The link view may be missing from the layout; the ?. call then skips the listener.
        view.findViewById<TextView>(R.id.tv_url)?.setOnClickListener { v ->
            activity?.let {
                BrowserUtils.openUrl(it, "https://official-site.example")
            }
        }
        view.findViewById<TextView>(R.id.tv_content)?.let {
            val s = getString(R.string.qg_guest_bind_content)
            setContentSpans(it, s)
        }

    }

    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(10))
        }
    }

    private object ContinueClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(10))
        }
    }

    private object BindClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(7))
        }
    }

    // Highlights the first character and the part enclosed in "@@" markers.
    private fun setContentSpans(view: TextView, s: String) {
        val firstStartPos = s.indexOf("@@")
        val firstEndPos = s.indexOf("@@", firstStartPos + 1)
        val realText = s.replace("@@", "")
        val spannableString = SpannableStringBuilder(realText)
        // Without any marker neither span is set, not even the one on the first character.
        // Example: "!a@@bc@@d" has markers at 2 and 6 and realText "!abcd", giving spans 0..1
        // ("!") and 2..min(6-2, 5) = 2..4 ("bc"); the end loses two for the opening marker removed
        // before it.
        if (firstStartPos != -1) {
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)),
                    0,
                    1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)),
                    firstStartPos,
                    (firstEndPos - 2).coerceAtMost(realText.length),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        view.text = spannableString
    }
}
