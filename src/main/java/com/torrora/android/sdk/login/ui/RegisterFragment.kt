/*
 * Hosts the email registration screen: it wraps its layout in a RegisterFormView, passes send-code
 * and submit clicks to an EmailBindPresenter, and gets results back through the RegisterView
 * callbacks. createPresenter builds the presenter with this fragment as its view. Errors the
 * presenter reports are routed to specific fields of the form. Back and exit clicks are posted to
 * the default EventBus rather than handled here.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import android.widget.ImageButton
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.account.presenter.EmailBindPresenter
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.login.view.RegisterView

class RegisterFragment : BaseMvpFragment<RegisterView, EmailBindPresenter>(), RegisterView {
    private lateinit var emailView: RegisterFormView
    companion object {
        fun newInstance() = RegisterFragment()
    }

    override fun initData() {
        hideLoading()
        loadData()
    }
    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_register
    }

    override fun initViews(view: View) {
        emailView = RegisterFormView(view)

        // emailView.email is read only after the form's own send-code handler has checked the
        // address, so the presenter gets the typed text.
        emailView.setSendCodeListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.sendEmailCode(emailView.email)
            }
        })

        emailView.setSubmitListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Errors are cleared first because the email and password getters below mark
                // invalid fields as they read; clearing afterwards would wipe those marks.
                emailView.clearAllErrors()
                presenter.registerEmail(emailView.email, emailView.password, emailView.code)
            }
        })
        // 返回
        view.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(BackClickListener)
        // 退出
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
    }

    override fun onRegisterSuccess() {
        finishLogin()
    }

    override fun createPresenter(): EmailBindPresenter {
        return EmailBindPresenter(this)
    }

    /**
     * Code 40008 marks both email and password with a fixed localized string. Any other code shows
     * the server's message under the code field.
     */
    override fun showRegisterError(errorCode: Int, msg: String) {
        hideLoading()
        // Account already registered
        if (40008 == errorCode) {
            emailView.showAccountError(getString(R.string.qg_register_error_had_register))
        } else {
            emailView.showCodeError(msg)
        }
    }

    override fun showEmailError(msg: String) {
        emailView.showCodeError(msg)
        // Cancels the running countdown so the send-code button can be used again at once.
        emailView.resetSendCode()
    }

    override fun dismissLoading() {

    }

    /**
     * Stateless singletons that hold no reference to the fragment; whatever subscribes to the
     * default EventBus decides what each message does.
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Back posts 1 and exit posts 0.
            EventBus.getDefault().post(EventMessage(1))
        }
    }

    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(0))
        }
    }
}
