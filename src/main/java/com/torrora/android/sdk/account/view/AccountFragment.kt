/*
 * Shows a password-reset form driven by an emailed code, wiring a RegisterFormView to a
 * ForgotPasswordPresenter. The send-code and submit actions go to the presenter, which reports
 * back through the ForgotPasswordView callbacks: showEmailError, showServerError or onBindSuccess.
 * Submitting shows the loading indicator, and a server error or success hides it. Back, exit and a
 * successful bind all post BusEvent(10) on the default EventBus.
 */
package com.torrora.android.sdk.account.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account.contract.ForgotPasswordView
import com.torrora.android.sdk.account.presenter2.ForgotPasswordPresenter
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.util.ToastUtil

class AccountFragment : BaseMvpFragment<ForgotPasswordView, ForgotPasswordPresenter>(), ForgotPasswordView {

    private lateinit var emailView: RegisterFormView
    private var tipsView: TextView? = null

    override fun getLayoutId(): Int = R.layout.qg_fragment_user_center_bind_by_register

    override fun initViews(rootView: View) {
        // The listeners read emailView only when clicked, after this assignment has finished, so
        // they always see the form's current input.
        emailView = RegisterFormView(rootView).also { form ->
            form.setSendCodeListener { presenter.sendResetCode(emailView.email) }
            form.setSubmitListener {
                showLoading()
                // The email, code and password are passed exactly as they are in the form at click
                // time.
                presenter.resetPasswordByCode(emailView.email, emailView.code, emailView.password)
            }
        }
        tipsView = rootView.findViewById(R.id.tv_tips)
        // A missing bundle or missing "data" key both collapse to the empty string.
        val arg: String = arguments?.getString("data") ?: ""
        // With no email passed in, the input is cleared and the generic desc_2 tip is shown.
        if (TextUtils.isEmpty(arg)) {
            emailView.getEmailInput()?.setText("")
            tipsView?.text = getString(R.string.qg_register_bind_desc_2)
        } else {
            emailView.getEmailInput()?.setText(arg)
            // findViewById returns null when the inflated layout has no tv_portrait_flag view, so
            // its presence picks the portrait text (desc_1) over desc_1_land.
            val textView = rootView.findViewById<TextView>(R.id.tv_portrait_flag)
            if (textView != null) {
                tipsView?.text = getString(R.string.qg_register_bind_desc_1)
            } else {
                tipsView?.text = getString(R.string.qg_register_bind_desc_1_land)
            }
        }
        // Back and exit post the same event as a successful bind.
        rootView.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(BindEmailBackListener)
        rootView.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(BindEmailExitListener)
    }

    override fun createPresenter() = ForgotPasswordPresenter(this)

    /**
     * Shows the message on the account field and resets the form's send-code control.
     */
    override fun showEmailError(message: String) {
        emailView.showAccountError(message)
        emailView.resetSendCode()
    }

    /**
     * Any other server code shows the server's own message under the code field.
     */
    override fun showServerError(code: Int, message: String) {
        hideLoading()
        // 40045: 账号已注册
        if (40045 == code) {
            emailView.showAccountError(getString(R.string.qg_register_error_had_register))
        } else {
            emailView.showCodeError(message)
        }
    }

    /**
     * Order: hide loading, toast only while attached to an activity, notify QuickGameManager, then
     * post BusEvent(10).
     */
    override fun onBindSuccess() {
        hideLoading()
        activity?.let {
            ToastUtil.showLightToast(it,
                getString(R.string.qg_bind_success_tips)
            )
        }
        QuickGameManager.getInstance().onUserBound()
        EventBus.getDefault().post(BusEvent(10))
    }

    private object BindEmailBackListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    private object BindEmailExitListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    /**
     * These loading hooks do nothing; loading is driven by showLoading and hideLoading instead.
     */
    override fun onLoadStart() = Unit
    override fun onLoadingEnd() = Unit

    companion object Factory {
        fun create() = AccountFragment()
    }
}
