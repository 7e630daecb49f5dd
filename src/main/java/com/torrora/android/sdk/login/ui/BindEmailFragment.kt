/*
 * Registers an email account for the current user. Submitting the form sends the email, code and
 * password to RegisterPresenter, and the send-code button asks the presenter for a registration
 * code. Loading is shown on submit and hidden on both success and failure, and success ends the
 * login flow. The email field is prefilled from the "data" argument, and its presence together
 * with the layout variant chooses the tips text.
 */
package com.torrora.android.sdk.login.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.account.presenter.RegisterPresenter
import com.torrora.android.sdk.login.view.BindEmailView
import com.torrora.android.sdk.login.ui.widget.RegisterFormView

/**
 * 注册/绑定邮箱页面
 */
class BindEmailFragment : BaseMvpFragment<BindEmailView, RegisterPresenter>(), BindEmailView {
    companion object {
        fun newInstance(): BindEmailFragment {
            return BindEmailFragment()
        }
    }

    private lateinit var emailView: RegisterFormView

    override fun createPresenter(): RegisterPresenter {
        return RegisterPresenter(this)
    }

    override fun onAuthSuccess() {
        hideLoading()
        finishLogin()
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_guest_bind_by_register
    }

    override fun initViews(view: View) {
        emailView = RegisterFormView(view)
        emailView.setSubmitListener {
            showLoading()
            // Loading stays on screen until onAuthSuccess or onAuthError hides it.
            presenter.register(emailView.email, emailView.code, emailView.password)
        }
        emailView.setSendCodeListener(View.OnClickListener {
            presenter.sendRegisterCode(emailView.email)
        })

        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(BindEmailExitListener)
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(BindEmailBackListener)

        val tips = view.findViewById<TextView>(R.id.tv_tips)

        // 预填充邮箱
        val email = arguments?.getString("data") ?: ""
        // An absent argument and an empty string are treated the same, as no email.
        if (TextUtils.isEmpty(email)) {
            emailView.getEmailInput()?.setText("")
            tips?.text = getString(R.string.qg_register_bind_desc_2)
        } else {
            emailView.getEmailInput()?.setText(email)
            // Only a layout that contains tv_portrait_flag gets the desc_1 text; any other layout
            // gets desc_1_land.
            if (view.findViewById<TextView>(R.id.tv_portrait_flag) != null) {
                tips?.text = getString(R.string.qg_register_bind_desc_1)
            } else {
                tips?.text = getString(R.string.qg_register_bind_desc_1_land)
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BindEmailView
    //////////////////////////////////////////////////////////////////////////////////////////////
    override fun onSendCodeSuccess() {
    }

    override fun onSendCodeError(msg: String) {
        // A send-code failure is shown on the email field, and resetSendCode is then called on the
        // form.
        emailView.showAccountError(msg)
        emailView.resetSendCode()
    }

    override fun onAuthError(code: Int, msg: String) {
        hideLoading()
        // Code 40045 shows the qg_register_error_had_register text under the email field; every
        // other code shows the given message under the code field.
        if (40045 == code) {
            emailView.showAccountError(getString(R.string.qg_register_error_had_register))
        } else {
            emailView.showCodeError(msg)
        }
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
