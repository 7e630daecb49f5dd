/*
 * Binds an email to the account with a password and an emailed code, and requests that code.
 * registerEmail logs start, success and failure events around the request. sendEmailCode reports
 * only to the view and logs no events.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.report.EventReporter
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.RegisterView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * @Des: 邮件绑定（验证码）
 */
class EmailBindPresenter(view: RegisterView) : BasePresenter<RegisterView>(view) {

    fun registerEmail(email: String, password: String, code: String?) {
        EventReporter.reportBindEmailStart()
        ApiService.bindEmail(email, password, code, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventReporter.reportBindEmailSuccess()
                view?.onRegisterSuccess()

            }

            override fun onFailed(error: ApiError) {
                EventReporter.reportBindEmailFailed()
                view?.showRegisterError(error.code, error.message)
            }
        })
    }

    fun sendEmailCode(email: String) {
        // The value 1 is passed unchanged to ApiService.sendEmailCode; the reset and register
        // presenters in this package pass 4 and 2.
        ApiService.sendEmailCode(email, 1, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // On success the view only dismisses its loading state, with no separate
                // confirmation callback.
                view?.dismissLoading()
            }

            override fun onFailed(error: ApiError) {
                view?.showEmailError(error.message)
            }
        })
    }
}
