/*
 * Sends the old and new passwords to ApiService.changePassword and reports back to the view.
 * Success sends a plain signal without reading the response, and failure passes on the error
 * message.
 */
package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.account.contract.ChangePasswordView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) :
    BasePresenter<ChangePasswordView>(view) {

    fun changePassword(oldPwd: String, newPwd: String) {
        ApiService.changePassword(oldPwd, newPwd, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onPasswordChanged()
            }

            override fun onFailed(error: ApiError) {
                view?.onError(error.message)
            }
        })
    }
}
