/*
 * Sends a verification code or a user-info request through ApiService and turns each reply into
 * one of two callbacks on the attached VerifyView. A successful reply's JSON body is dropped, a
 * failure passes on only its message, and when the view reference is null the outcome is
 * discarded.
 */
package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class VerifyPresenter(view: VerifyView) : BasePresenter<VerifyPresenter.VerifyView>(view) {

    fun verifyToken(token: String){
         ApiService.verifyCode(token, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                this@VerifyPresenter.view?.onTokenSuccess()
            }

            override fun onFailed(error: ApiError) {
                this@VerifyPresenter.view?.onTokenFailed(error.message)
            }

        })
    }


    fun fetchUserInfo() {
        ApiService.fetchUserInfo(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                this@VerifyPresenter.view?.onAccountSuccess()
            }

            override fun onFailed(error: ApiError) {
                this@VerifyPresenter.view?.onAccountFailed(error.message)
            }

        })
    }

    /**
     * Token callbacks answer verifyToken and account callbacks answer fetchUserInfo.
     */
    interface VerifyView {
        fun onTokenSuccess()
        fun onTokenFailed(message: String)
        fun onAccountSuccess()
        fun onAccountFailed(message: String)
    }
}
