/*
 * Lets a guest account be bound to an email and password. Submitting the form shows the loading
 * dialog and asks the presenter to check the bind status of the email. The GuestBindView callbacks
 * then carry the flow on: bindAccount sends email and password to bindMaster with the dialog still
 * open, while onBindSuccess, postBindEmailEvent, postRegisterEvent, showError and onError each
 * hide it first. The other buttons post EventMessage codes on the default EventBus for the host to
 * act on, switch the account, or open a web page.
 */
package com.torrora.android.sdk.login.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.event.EventMessage
import com.torrora.android.sdk.account.presenter.BindMasterPresenter
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.login.view.GuestBindView
import com.torrora.android.sdk.util.BrowserUtils

class GuestBindFragment : BaseMvpFragment<GuestBindView, BindMasterPresenter>(), GuestBindView {
    companion object {
        fun newInstance(): GuestBindFragment {
            return GuestBindFragment()
        }
    }

    /**
     * Assigned in initViews; the presenter callbacks read email and password from it, so they must
     * not run before the views are set up.
     */
    private lateinit var emailView: RegisterFormView

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_login_guest_bind
    }

    override fun initData() {
    }


    override fun initViews(view: View) {
        emailView = RegisterFormView(view).apply {
            setSubmitListener {
                showLoadingDialog()
                // The lambda runs only on submit, after the apply block has returned and emailView
                // has been assigned.
                presenter.checkBindStatus(emailView.email)
            }
        }
        view.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
        view.findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(ForgotPasswordClickListener)
        view.findViewById<TextView>(R.id.btn_register).setOnClickListener(RegisterClickListener)
        view.findViewById<Button>(R.id.btn_switch).setOnClickListener {
            // An EventMessage with default arguments is posted before the account switch is
            // started on the host activity.
            EventBus.getDefault().post(EventMessage())
            QuickGameManager.getInstance().switchAccount(activity)
        }
        view.findViewById<TextView>(R.id.tv_url).setOnClickListener { v ->
            activity?.let {
                BrowserUtils.openUrl(it, "https://official-site.example")
            }
        }
    }

    override fun bindAccount() {
        presenter.bindMaster(emailView.email, emailView.password)
    }

    override fun onBindSuccess() {
        hideLoadingDialog()
        showKeyboard()
        finishLogin()
    }

    override fun createPresenter(): BindMasterPresenter {
        return BindMasterPresenter(this)
    }

    override fun postBindEmailEvent() {
        hideLoadingDialog()
        EventBus.getDefault().post(EventMessage(73, emailView.email))
    }

    override fun postRegisterEvent() {
        hideLoadingDialog()
        // This is the same code 72 as the register button, but here the entered email travels with
        // it.
        EventBus.getDefault().post(EventMessage(72, emailView.email))
    }

    override fun showError(error: String) {
        hideLoadingDialog()
        emailView.showAccountError(error)
    }

    override fun onError(msg: String?) {
        hideLoadingDialog()
        emailView.showAccountError(msg)
    }

    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(10))
        }
    }

    private object RegisterClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(72))
        }
    }

    private object ForgotPasswordClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventMessage(41))
        }
    }

}
