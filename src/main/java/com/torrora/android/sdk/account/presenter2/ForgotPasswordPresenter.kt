/*
 * Runs the forgot-password flow as two calls. sendResetCode requests an emailed code, then
 * resetPasswordByCode submits the email, the code and the new password. The view only gets signals
 * or messages, because no response body is read.
 */
package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.account.contract.ForgotPasswordView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class ForgotPasswordPresenter(view: ForgotPasswordView) :
    BasePresenter<ForgotPasswordView>(view) {

    fun resetPasswordByCode(email: String, code: String, password: String) {
        ApiService.resetPasswordByCode(email, code, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                // Unlike a failed code request, a failed reset passes the error code along with
                // the message.
                view?.showServerError(error.code, error.message)
            }
        })
    }

    fun sendResetCode(email: String) {
        // The second argument is fixed at 2 here, while ResetPasswordPresenter passes 4 to the
        // same call.
        ApiService.sendEmailCode(email, 2, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onLoadingEnd()
            }

            override fun onFailed(error: ApiError) {
                view?.showEmailError(error.message)
            }
        })
    }
}
