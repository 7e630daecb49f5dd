package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.http.ApiCallback
import com.torrora.android.sdk.http.ApiError
import com.torrora.android.sdk.http.HttpRequest
import com.torrora.android.sdk.api.ApiService
import com.torrora.android.sdk.data.SdkConfig
import com.torrora.android.sdk.account.view.BindMasterView
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

class BindMasterPresenter(view: BindMasterView) : BasePresenter<BindMasterView>(view) {

    fun checkBindStatus(email: String) {
        ApiService.checkBindStatus(email, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val dataObj = result.getJSONObject("data")
                // Without a bind state the raw data is handed to the view
                if (!dataObj.has("bindval")) {
                    view?.onBindStatusResult(dataObj.toString())
                    return
                }
                val bindVal = dataObj.getInt("bindval")
                when (bindVal) {
                    1 -> view?.onUnbound()
                    2 -> view?.onPendingBind()
                    3 -> view?.onBoundElsewhere()
                }
            }

            override fun onFailed(error: ApiError) {
                view?.onBindStatusResult(error.message)
            }
        })
    }

    fun bindMaster(email: String, password: String) {
        val params = hashMapOf<String, Any>(
            "email" to email,
            "password" to SDKUtils.getMD5Str(password)
        )
        HttpRequest.request("/v1/auth/bindMaster", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SdkConfig.saveData(result.optString("data"), 12)
                view?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onBindFailed(error.message)
            }
        })
    }
}
