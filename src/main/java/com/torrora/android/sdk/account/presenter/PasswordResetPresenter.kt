/*
 * Resets a password with an emailed verification number, and requests that number. Both methods
 * pass straight through to ApiService and forward success or the server's error to the view, with
 * no event reporting.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.ResetPasswordView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * @Des: 密码重置
 */
class PasswordResetPresenter(view: ResetPasswordView) : BasePresenter<ResetPasswordView>(view) {

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        ApiService.resetPassword(email, verifyNumber, newPassword, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onAuthSuccess()
            }

            override fun onFailed(error: ApiError) {
                // Both the error code and the message are forwarded, whereas sendResetCode's
                // failure path passes only the message.
                view?.onAuthError(error.code, error.message)
            }
        })
    }

    fun sendResetCode(email: String) {
        // The value 4 is passed unchanged to ApiService.sendEmailCode; the email bind and register
        // presenters pass 1 and 2.
        ApiService.sendEmailCode(email, 4, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSendCodeSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onSendCodeError(error.message)
            }
        })
    }
}
