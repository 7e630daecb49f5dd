/*
 * Registers an account from an email, a verification code and a password, and requests that code
 * by email. Each method forwards one ApiService result to the view, with no event reporting.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.BindEmailView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * @Des: 用户注册
 */
class RegisterPresenter(view: BindEmailView) : BasePresenter<BindEmailView>(view) {
    fun register(
        email: String,
        verifyCode: String,
        password: String
    ) {
        // Arguments reach ApiService in the order email, code, password, unlike bindEmail's email,
        // password, code order in EmailBindPresenter.
        ApiService.register(email, verifyCode, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onAuthSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onAuthError(error.code, error.message)
            }
        })
    }

    fun sendRegisterCode(email: String) {
        // The value 2 is passed unchanged to sendEmailCode; on failure only the message is
        // forwarded, whereas register also passes error.code.
        ApiService.sendEmailCode(email, 2, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSendCodeSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onSendCodeError(error.message)
            }
        })
    }
}
