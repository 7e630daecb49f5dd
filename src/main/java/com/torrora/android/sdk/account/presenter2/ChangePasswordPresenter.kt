package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.http.ApiCallback
import com.torrora.android.sdk.http.ApiError
import com.torrora.android.sdk.api.ApiService
import com.torrora.android.sdk.account.view.ChangePasswordView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class ChangePasswordPresenter(view: ChangePasswordView) :
    BasePresenter<ChangePasswordView>(view) {

    fun changePassword(oldPwd: String, newPwd: String) {
        ApiService.changePassword(oldPwd, newPwd, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onFailed(error.message)
            }
        })
    }
}
