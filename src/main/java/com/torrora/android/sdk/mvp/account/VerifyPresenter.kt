package com.torrora.android.sdk.mvp.account

import com.torrora.android.sdk.api.ApiService
import com.torrora.android.sdk.callback.ApiCallback
import com.torrora.android.sdk.callback.ApiError
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * Presenter that forwards the outcome of the token and account checks to a VerifyView. Results are
 * dropped when the view is null.
 */
class VerifyPresenter(view: VerifyView) : BasePresenter<VerifyPresenter.VerifyView>(view) {

    fun verifyToken(token: String){
         // The result JSON is not read here. The view only learns success, or failure with the
         // error message.
         ApiService.verifyToken(token, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                this@VerifyPresenter.view?.onTokenSuccess()
            }

            override fun onFailed(error: ApiError) {
                this@VerifyPresenter.view?.onTokenFailed(error.errorMessage)
            }

        })
    }


    fun fetchUserInfo() {
        ApiService.fetchUserInfo(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                this@VerifyPresenter.view?.onAccountSuccess()
            }

            override fun onFailed(error: ApiError) {
                this@VerifyPresenter.view?.onAccountFailed(error.errorMessage)
            }

        })
    }

    interface VerifyView {
        fun onTokenSuccess()
        fun onTokenFailed(message: String)
        fun onAccountSuccess()
        fun onAccountFailed(message: String)
    }
}
