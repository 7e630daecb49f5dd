/*
 * Lets a guest bind an email and password to the current account, acting as the view half of an
 * MVP pair with BindMasterPresenter. Submitting the form shows a loading dialog and asks the
 * presenter only to check the email's bind status. Results come back through the BindMasterView
 * methods here, and every one except login hides that dialog. Outcomes go onward as BusEvent codes
 * on the default EventBus, some carrying the entered email. emailView and registerButton are set
 * in initViews, so no callback may arrive before it runs.
 */
package com.torrora.android.sdk.account.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.R
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.event.BusEvent
import com.torrora.android.sdk.account.presenter2.BindMasterPresenter
import com.torrora.android.sdk.account.contract.BindMasterView
import com.torrora.android.sdk.util.BrowserUtils
import com.torrora.android.sdk.util.ToastUtil
import com.torrora.android.sdk.login.ui.widget.RegisterFormView
import com.torrora.android.sdk.mvp.BaseMvpFragment

/**
 * 游客登录 - 绑定邮箱
 */
class GuestRegisterFragment: BaseMvpFragment<BindMasterView, BindMasterPresenter>(), BindMasterView {

    private lateinit var emailView: RegisterFormView
    private lateinit var registerButton: TextView

    /**
     * Starts the bind from the form's current values. The loading dialog shown at submit stays
     * open here and is closed by onBindSuccess or an error callback.
     */
    override fun login() {
        presenter.bindMaster(emailView.email, emailView.password)
    }

    override fun onBindSuccess() {
        hideLoadingDialog()
        activity?.let {
            ToastUtil.showLightToast(it, getString(R.string.qg_bind_success_tips))
        }
        // Called before code 10 is posted, so the manager learns of the binding ahead of any
        // subscriber of that event.
        QuickGameManager.getInstance().onUserBound()
        EventBus.getDefault().post(BusEvent(10))
    }

    override fun onEmailVerify() {
        hideLoadingDialog()
        // Code 4 carries the entered email, unlike the bare codes posted by the click listeners
        // below.
        EventBus.getDefault().post(BusEvent(4, emailView.email))
    }

    companion object {
        fun newInstance(): GuestRegisterFragment {
            return GuestRegisterFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.qg_fragment_user_center_index_for_guest

    override fun initViews(view: View) {
        view.let {
            emailView = RegisterFormView(view)
            emailView.setSubmitListener {
                showLoadingDialog()
                // Only the status check runs at submit; the bind itself waits until login is
                // called.
                presenter.checkBindStatus(emailView.email)
            }
            registerButton = it.findViewById(R.id.btn_register)
            registerButton.setOnClickListener(RegisterClickListener)
            it.findViewById<ImageButton>(R.id.ib_back).setOnClickListener(BackClickListener)
            it.findViewById<ImageButton>(R.id.ib_exit).setOnClickListener(ExitClickListener)
            it.findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(ForgotPasswordClickListener)
            it.findViewById<Button>(R.id.btn_switch).setOnClickListener {
                // 切换账号
                EventBus.getDefault().post(BusEvent(0))
                QuickGameManager.getInstance().switchAccount(activity)
            }

            it.findViewById<TextView>(R.id.tv_url).setOnClickListener {
                activity?.let {
                    BrowserUtils.openUrl(it, "https://game-portal.example")
                }
            }
        }
    }

    override fun createPresenter(): BindMasterPresenter = BindMasterPresenter(this)

    /**
     * Presenter messages and email errors both appear on the form's account field, so this and
     * showEmailError behave the same.
     */
    override fun showMessage(msg: String) {
        hideLoadingDialog()
        emailView.showAccountError(msg)
    }

    override fun showEmailError(msg: String) {
        hideLoadingDialog()
        emailView.showAccountError(msg)
    }

    override fun onRegister() {
        hideLoadingDialog()
        // The same code 3 that RegisterClickListener posts bare, but here it carries the email
        // from the form.
        EventBus.getDefault().post(BusEvent(3, emailView.email))
    }

    /**
     * Posts code 3 without an email, so subscribers can tell this tap from onRegister's event.
     */
    private object RegisterClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            // 注册
            EventBus.getDefault().post(BusEvent(3))
        }
    }

    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // 返回
            EventBus.getDefault().post(BusEvent(1))
        }
    }

    /**
     * Shares the no-argument event with the guide screen's exit button, so both exits are handled
     * alike.
     */
    private object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // 退出
            EventBus.getDefault().post(BusEvent())
        }
    }

    private object ForgotPasswordClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(BusEvent(40))
        }
    }

    /**
     * Nothing to load; all work here starts from user input wired up in initViews.
     */
    override fun initData() {
    }
}
