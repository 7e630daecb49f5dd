package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.http.ApiCallback
import com.torrora.android.sdk.http.ApiError
import com.torrora.android.sdk.http.HttpRequest
import com.torrora.android.sdk.api.ApiService
import com.torrora.android.sdk.account.view.ForgetPasswordCodeView
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

class ResetPasswordPresenter(view: ForgetPasswordCodeView) :
    BasePresenter<ForgetPasswordCodeView>(view) {

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        val params = hashMapOf<String, Any>(
            "email" to email,
            "code" to verifyNumber,
            "newPassword" to SDKUtils.getMD5Str(newPassword)
        )
        HttpRequest.request("/v1/user/findPassByEmail", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onResetSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onFailed(error.message)
            }
        })
    }

    fun sendVerifyCode(email: String) {
        ApiService.sendVerifyCode(email, 4, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSendSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onSendFailed(error.message)
            }
        })
    }
}
