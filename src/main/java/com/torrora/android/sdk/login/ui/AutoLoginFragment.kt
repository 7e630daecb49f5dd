/*
 * Shows the stored account on a waiting screen and, after a three-second countdown, submits the
 * stored token through CodeSubmitPresenter to log in automatically. initViews binds the label and
 * switch button, then initData builds the text and starts the timer. The timer's onFinish calls
 * submitCode, and the result comes back through onAuthSuccess or onAuthError. Tapping the switch
 * button cancels the timer and posts event code 1 instead, the same code posted on an auth error.
 */
package com.torrora.android.sdk.login.ui

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.account.presenter.CodeSubmitPresenter
import com.torrora.android.sdk.login.view.AutoLoginView
import com.torrora.android.sdk.model.LocalTokenManager
import com.torrora.android.sdk.util.ColorUtils

/**
 * 等待登录的 Fragment
 */
class AutoLoginFragment : BaseMvpFragment<AutoLoginView, CodeSubmitPresenter>(), AutoLoginView {

    private val waitDelayMillis = 3000L // 等待登录时的延迟时间

    private lateinit var userNameView: TextView
    private lateinit var switchButton: Button
    /**
     * Kept so that the switch button and onDestroyView can cancel the countdown; it stays null
     * until initData runs.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {
        fun newInstance(): AutoLoginFragment {
            return AutoLoginFragment()
        }
    }

    override fun createPresenter(): CodeSubmitPresenter {
        return CodeSubmitPresenter(this)
    }

    override fun onAuthSuccess() {
        finishLogin()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_waitting_auto
    }

    override fun initData() {
        // The token model is read once here, and the timer captures it, so the token submitted at
        // the end is the one read now.
        val tokenModel = LocalTokenManager.getInstance().localToken
        val userName: String
        if (tokenModel.isGuest) {
            userName = getString(R.string.qg_auto_login_content_guest)
        } else {
            userName = getString(R.string.qg_auto_login_content).replace("xxxxx", tokenModel.account)
        }

        setHighlightedText(userNameView, userName)
        countDownTimer = object : CountDownTimer(waitDelayMillis, 500) {

            override fun onTick(millisUntilFinished: Long) {
                // Once under a second remains, for example at 800 ms, the button no longer takes
                // clicks, and nothing here makes it clickable again.
                if (millisUntilFinished < 1000) {
                    // 在倒计时结束前的这段时间让按钮暂无响应
                    switchButton.isClickable = false
                }
                // Integer division gives whole seconds left, so 2500 ms shows "2s" and 800 ms
                // shows "0s".
                switchButton.text = getString(R.string.hw_switch_account) + " " + millisUntilFinished / 1000 + "s"
            }

            override fun onFinish() {
                presenter.submitCode(tokenModel.token)
            }
        }
        countDownTimer!!.start()
    }

    // Text between the first two "@@" markers is shown in the warning color
    private fun setHighlightedText(tv: TextView, content: String) {
        val startIndex = content.indexOf("@@", 0)
        val endIndex = content.indexOf("@@", startIndex +1)
        val realContent = content.replace("@@", "")
        val ssb = SpannableStringBuilder(realContent)
        if (startIndex != -1) {
            // With "Hi @@Tom@@", startIndex is 3 and endIndex is 8 in the marked text. Removing
            // the first marker shifts the closing position back by 2, so the span runs from 3 to 6
            // and covers "Tom" in "Hi Tom".
            ssb.setSpan(ForegroundColorSpan(ColorUtils.getColor(context, R.color.qg_warning_color)), startIndex, Math.min(endIndex - 2, realContent.length), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tv.text = ssb
    }

    override fun initViews(view: View) {
        userNameView = view.findViewById(R.id.tv_userName)
        switchButton = view.findViewById(R.id.btn_switch)
        switchButton.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancelling first keeps onFinish from submitting the token after the user has
                // chosen to switch.
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                }
                EventBus.getDefault().post(EventMessage(1))
            }
        })
    }

    override fun onAuthError(code: Int, msg: String) {
        showToast(msg)
        EventBus.getDefault().post(EventMessage(1))
    }

    /** The countdown ends with the page, so a closed screen neither ticks nor submits the token. */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        super.onDestroyView()
    }

}
