/*
 * Drives the email login screen. Submitting the form shows the loading dialog and sends email and
 * password to the presenter, while the guest button shows the dialog and calls the presenter's
 * logout. initData asks the presenter to fetch the agreement only when SdkDataManager has no
 * agreement URL yet. A valid email stored with the local token prefills the email field. The
 * success and error callbacks from the presenter each hide the loading dialog first.
 */
package com.torrora.android.sdk.login.ui

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.account.presenter.LoginPresenter
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.login.view.LoginIndexView
import com.torrora.android.sdk.model.LocalTokenManager
import com.torrora.android.sdk.util.PasswordValidator

class LoginIndexFragment : BaseMvpFragment<LoginIndexView, LoginPresenter>(), LoginIndexView {
    companion object {
        fun newInstance(): LoginIndexFragment {
            return LoginIndexFragment()
        }
    }

    private lateinit var emailInputView: RegisterFormView
    private lateinit var guestLogin: Button

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_index
    }

    override fun initData() {
        if (TextUtils.isEmpty(SdkDataManager.getInstance().agreementUrl)) {
            presenter.fetchAgreement()
        }
    }

    override fun initViews(view: View) {
        emailInputView = RegisterFormView(view).apply {
            setSubmitListener {
                showLoadingDialog()
                // Runs only on submit, after emailInputView has been assigned by the enclosing
                // apply.
                presenter.login(emailInputView.email, emailInputView.password)
            }
        }
        guestLogin = view.findViewById(R.id.btn_guest_login)
        guestLogin.setOnClickListener {
            showLoadingDialog()
            presenter.logout()
        }

        view.findViewById<TextView>(R.id.btn_register).setOnClickListener(RegisterClickListener)
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener {
            // The exit button here only closes the keyboard and posts no event.
            closeKeyboard()
        }
        view.findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(ForgotPasswordClickListener)

        val tokenInfo = LocalTokenManager.getInstance().localToken
        tokenInfo?.let {
            // The stored account is prefilled only if it passes the email check, and only when the
            // email input exists.
            if (PasswordValidator.isValidEmail(tokenInfo.getAccount())) {
                emailInputView.getEmailInput()?.setText(tokenInfo.getAccount())
            }
        }
    }

    override fun onLoginSuccess() {
        hideLoadingDialog()
        showKeyboard()
        finishLogin()
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun showError(errorCode: Int, msg: String) {
        hideLoadingDialog()
        // Both errorCode and msg are ignored; the user always sees the same generic login error
        // text.
        emailInputView.showAccountError(getString(R.string.qg_login_error))
    }

    private object RegisterClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(3))
        }
    }

    private object ForgotPasswordClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(41))
        }
    }
}
