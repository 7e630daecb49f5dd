/*
 * Shows an "email already registered" notice and its follow-up actions. The email comes from the
 * "data" argument and replaces the "xxxxx" placeholder in a string resource. The text between the
 * pair of "@@" markers is then coloured with the warning colour. Exit and login-another post
 * BusEvent(10). Logout removes the stored account for that email, posts a no-argument BusEvent and
 * then calls QuickGameManager.logout.
 */
package com.torrora.android.sdk.account.view

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.model.LocalTokenManager
import com.torrora.android.sdk.util.ColorUtils

class ModifyPasswordFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_user_center_bind_email_had_registered
    }

    override fun initViews(rootView: View) {
        val email = (arguments?.getString("data") ?: "")
        rootView.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(HadRegisteredExitListener)
        val textView = rootView.findViewById<TextView>(R.id.tv_content)
        var s = getString(R.string.qg_had_bind_content_for_user_center)
        // replace substitutes every "xxxxx" occurrence, and an empty email simply removes them.
        s = s.replace("xxxxx", email)
        setHighlightedContent(textView, s)
        rootView.findViewById<Button>(R.id.btn_login_another)
            .setOnClickListener(HadRegisteredLoginAnotherListener)
        rootView.findViewById<Button>(R.id.btn_logout).setOnClickListener {
            // The stored account is removed before the event is posted and the logout call is
            // made.
            LocalTokenManager.getInstance().removeAccount(email)
            EventBus.getDefault().post(BusEvent())
            QuickGameManager.getInstance().logout(this.activity)
        }
    }


    private fun setHighlightedContent(tvContent: TextView, content: String) {
        val start = content.indexOf("@@")
        // The search begins after the opening marker so it finds the closing one.
        val end = content.indexOf("@@", start + 1)
        val string = content.replace("@@", "")
        val spannableString = SpannableStringBuilder(string)
        // With no marker, the text is shown without any styling.
        if (start != -1) {
            // the end index shifts by 2 once the first "@@" is removed
            spannableString.setSpan(
                ForegroundColorSpan(
                    ColorUtils.getColor(
                        context,
                        R.color.qg_warning_color
                    )
                ),
                start,
                (end - 2).coerceAtMost(string.length),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvContent.text = spannableString
    }

    private object HadRegisteredExitListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    private object HadRegisteredLoginAnotherListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    override fun onLoadingEnd() {

    }

    companion object Factory {
        fun create(): ModifyPasswordFragment {
            return ModifyPasswordFragment()
        }
    }

}
