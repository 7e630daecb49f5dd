/*
 * Handles the bind-master flow in two asynchronous calls. checkBindStatus asks the server about an
 * email's bind state and sends the view to registration, login or email verification. bindMaster
 * posts the email with an MD5-hashed password and saves the returned data string before reporting
 * success. Every result reaches the view through the nullable view reference, so nothing is shown
 * when it is null.
 */
package com.torrora.android.sdk.account.presenter2

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.data.SdkConfig
import com.torrora.android.sdk.account.contract.BindMasterView
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

class BindMasterPresenter(view: BindMasterView) : BasePresenter<BindMasterView>(view) {

    fun checkBindStatus(email: String) {
        ApiService.checkBind(email, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // getJSONObject throws if data is missing or is not an object, unlike the
                // optString reads used elsewhere.
                val dataObj = result.getJSONObject("data")
                // Without a bind state the raw data is handed to the view
                if (!dataObj.has("bindval")) {
                    view?.showMessage(dataObj.toString())
                    return
                }
                // Any bindval other than 1, 2 or 3 falls through with no view call, so the screen
                // gets no feedback.
                when (dataObj.getInt("bindval")) {
                    1 -> view?.onRegister()
                    2 -> view?.login()
                    3 -> view?.onEmailVerify()
                }
            }

            override fun onFailed(error: ApiError) {
                view?.showMessage(error.message)
            }
        })
    }

    fun bindMaster(email: String, password: String) {
        val params = hashMapOf<String, Any>(
            "email" to email,
            "password" to SDKUtils.getMD5Str(password)
        )
        HttpRequest.post("/v1/auth/bindMaster", params, ApiService.loggedIn(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SdkConfig.saveValue(result.optString("data"), 12)
                view?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                // Every failure is shown as an email error, whatever its cause.
                view?.showEmailError(error.message)
            }
        }))
    }
}
