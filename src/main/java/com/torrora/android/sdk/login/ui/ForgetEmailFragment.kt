/*
 * The first step of password recovery. Submitting the form shows loading and asks
 * MasterAccountPresenter to check the entered email. Each of the three callbacks hides loading. An
 * unregistered email or a check error is shown on the form, while a verified email is posted as
 * code 40 with the email as payload. Back and exit both post code 1.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import android.widget.ImageButton
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account.presenter.MasterAccountPresenter
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.login.view.ForgetEmailView
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.mvp.BaseMvpFragment

/**
 * 忘记密码 - 邮箱输入面板
 */
class ForgetEmailFragment : BaseMvpFragment<ForgetEmailView, MasterAccountPresenter>(), ForgetEmailView {
    companion object {
        fun newInstance(): ForgetEmailFragment {
            return ForgetEmailFragment()
        }
    }

    private lateinit var emailView: RegisterFormView

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_forget_password_email_input
    }

    override fun createPresenter(): MasterAccountPresenter {
        return MasterAccountPresenter(this)
    }

    override fun initViews(view: View) {
        emailView = RegisterFormView(view)
        emailView.setSubmitListener {
            showLoading()
            // Only the submit listener is set; this page wires no send-code action.
            presenter.checkMasterAccount(emailView.email)
        }
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(
                ForgetEmailExitListener
        )
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(
                ForgetEmailBackListener
        )
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ForgetEmailView
    /////////////////////////////////////////////////////////////////////////////////////////////
    override fun onEmailNotRegistered() {
        hideLoading()
        emailView.showEmailNotRegistered()
    }

    override fun onEmailVerified() {
        hideLoading()
        // The email is read from the form again at this point, not taken from the value checked at
        // submit time.
        EventBus.getDefault().post(EventMessage(40, emailView.email))
    }

    override fun onEmailCheckError(error: String) {
        hideLoading()
        emailView.showEmailError(error)
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
