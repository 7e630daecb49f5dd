/*
 * Resets a password by verify code for the email passed in the "data" argument. RegisterFormView
 * holds the code and password inputs and shows the errors. Its send-code button asks
 * ResetPasswordPresenter for a code, and its submit button sends email, code and new password
 * behind a loading dialog. The presenter reports back through showError, onFailed or
 * onResetSuccess. Success posts BusEvent(10), the same event as exit, while back posts
 * BusEvent(40).
 */
package com.torrora.android.sdk.account.view

import android.view.View
import android.widget.ImageButton
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account.contract.ForgetPasswordCodeView
import com.torrora.android.sdk.account.presenter2.ResetPasswordPresenter
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.mvp.BaseMvpFragment

class ForgetPasswordCodeFragment : BaseMvpFragment<ForgetPasswordCodeView, ResetPasswordPresenter>(),
    ForgetPasswordCodeView {
    private lateinit var emailView: RegisterFormView

    override fun createPresenter(): ResetPasswordPresenter {
        return ResetPasswordPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_forget_password_code_password_input
    }

    override fun initViews(view: View) {
        // The email is read from the arguments at each click, so a page shown again uses its new
        // email; a missing argument makes it "", and that value is sent to the presenter
        // unchanged.
        fun email() = arguments?.getString("data") ?: ""
        emailView = RegisterFormView(view)
        emailView.setSendCodeListener(View.OnClickListener {
            presenter.sendVerifyCode(email())
        })

        emailView.setSubmitListener(View.OnClickListener {
            showLoadingDialog()
            // The dialog opened here is hidden in onResetSuccess or onFailed. showError does not
            // hide it.
            presenter.resetPassword(email(), emailView.code, emailView.password)
        })
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ForgetPasswordCodeExitListener)
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(ForgetPasswordCodeBackListener)
    }

    private object ForgetPasswordCodeExitListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(BusEvent(10))
        }
    }

    private object ForgetPasswordCodeBackListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Back posts 40 rather than the 10 used by exit and by a successful reset.
            EventBus.getDefault().post(BusEvent(40))
        }
    }

    /**
     * Unlike onFailed, this leaves the loading dialog as it is and also calls resetSendCode on the
     * form.
     */
    override fun showError(msg: String) {
        emailView.showCodeError(msg)
        emailView.resetSendCode()
    }

    override fun onLoadStart() {

    }

    override fun hideLoading() {

    }

    override fun onResetSuccess() {
        hideLoadingDialog()
        EventBus.getDefault().post(BusEvent(10))
    }

    override fun onFailed(msg: String) {
        hideLoadingDialog()
        emailView.showCodeError(msg)
    }

    companion object {

        fun newInstance(): ForgetPasswordCodeFragment {
            return ForgetPasswordCodeFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
