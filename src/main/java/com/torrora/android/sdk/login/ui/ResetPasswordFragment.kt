/*
 * The second step of password recovery. The user requests a reset code for the account in the
 * "data" argument, then submits the code and a new password to PasswordResetPresenter. Loading is
 * shown on submit and hidden in both outcomes. Success ends the login flow, while a failed reset
 * shows a fixed verification-code error. Back posts code 41 and exit posts code 1.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import android.widget.ImageButton
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.account.presenter.PasswordResetPresenter
import com.torrora.android.sdk.login.view.ResetPasswordView
import com.torrora.android.sdk.login.ui.widget.RegisterFormView

/**
 * 忘记密码 - 验证码输入面板
 */
class ResetPasswordFragment : BaseMvpFragment<ResetPasswordView, PasswordResetPresenter>(), ResetPasswordView {
    companion object {
        fun newInstance(): ResetPasswordFragment {
            return ResetPasswordFragment()
        }
    }

    private lateinit var emailView: RegisterFormView

    override fun createPresenter(): PasswordResetPresenter {
        return PasswordResetPresenter(this)
    }

    override fun onAuthSuccess() {
        hideLoading()
        finishLogin()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_forget_password_code_password_input
    }

    override fun initViews(view: View) {
        // The account comes from the "data" argument, read at each click so that a page shown
        // again uses its new account; if it is missing, an empty string is passed to both
        // presenter calls.
        fun account() = arguments?.getString("data") ?: ""

        emailView = RegisterFormView(view)
        emailView.setSendCodeListener(View.OnClickListener {
            presenter.sendResetCode(account())
        })
        emailView.setSubmitListener {
            showLoading()
            // Only the code and password are read from the form; the account comes from the
            // argument.
            presenter.resetPassword(account(), emailView.code, emailView.password)
        }

        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(
                ResetPasswordExitListener
        )
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(
                ResetPasswordBackListener
        )
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ResetPasswordView
    //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onSendCodeSuccess() {
    }

    override fun onSendCodeError(msg: String) {
        // A send-code failure shows its message on the code field, and resetSendCode is then
        // called on the form.
        emailView.showCodeError(msg)
        emailView.resetSendCode()
    }

    override fun onAuthError(code: Int, msg: String) {
        hideLoading()
        // The error code and message are ignored, so every reset failure shows the same
        // showVcodeError message.
        emailView.showVcodeError()
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
