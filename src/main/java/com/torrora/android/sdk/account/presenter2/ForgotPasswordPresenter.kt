package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.http.ApiCallback
import com.torrora.android.sdk.http.ApiError
import com.torrora.android.sdk.api.ApiService
import com.torrora.android.sdk.account.view.ForgotPasswordView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class ForgotPasswordPresenter(view: ForgotPasswordView) :
    BasePresenter<ForgotPasswordView>(view) {

    fun resetPasswordByCode(email: String, code: String, password: String) {
        ApiService.resetPasswordByCode(email, code, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onResetSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onResetFailed(error.code, error.message)
            }
        })
    }

    fun sendResetCode(email: String) {
        ApiService.sendVerifyCode(email, 2, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSendSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onSendFailed(error.message)
            }
        })
    }
}
