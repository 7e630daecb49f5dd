/*
 * Runs an email-code password reset. sendVerifyCode asks ApiService to email a code. resetPassword
 * then posts the email, that code and an MD5 hash of the new password to the find-password
 * endpoint, calling HttpRequest directly rather than going through an ApiService method.
 */
package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.account.contract.ForgetPasswordCodeView
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

class ResetPasswordPresenter(view: ForgetPasswordCodeView) :
    BasePresenter<ForgetPasswordCodeView>(view) {

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        // The new password is hashed before sending, in the same way BindMasterPresenter hashes
        // its password.
        val params = hashMapOf<String, Any>(
            "email" to email,
            "code" to verifyNumber,
            "newPassword" to SDKUtils.getMD5Str(newPassword)
        )
        HttpRequest.post("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onResetSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onFailed(error.message)
            }
        })
    }

    fun sendVerifyCode(email: String) {
        ApiService.sendEmailCode(email, 4, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Success only hides the loading indicator; the view gets no separate "code sent"
                // signal.
                view?.hideLoading()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }
}
