/*
 * Checks how an email stands toward a master account and binds the current session to it.
 * checkBindStatus turns the response's bindval into one of three view callbacks. bindMaster posts
 * the email with a hashed password, then stores the returned data before it tells the view.
 * Results reach the view only through its nullable reference, so a detached view receives nothing.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.GuestBindView
import com.torrora.android.sdk.data.SdkConfig
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject
import java.util.HashMap

class BindMasterPresenter(view: GuestBindView) : BasePresenter<GuestBindView>(view) {
    fun checkBindStatus(email: String) {
        ApiService.checkBind(email, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // getJSONObject needs data to be a JSON object; the has check below only covers a
                // missing bindval.
                val data = result.getJSONObject("data")
                if (data.has("bindval")) {
                    // Each known code triggers exactly one view call; any other value, such as 0
                    // or 4, triggers no callback at all.
                    when (data.getInt("bindval")) {
                        1 -> {
                            view?.postRegisterEvent()
                        }

                        2 -> {
                            view?.bindAccount()
                        }

                        3 -> {
                            view?.postBindEmailEvent()
                        }
                    }
                } else {
                    view?.onError(data.toString())
                }
            }

            override fun onFailed(error: ApiError) {
                view?.onError(error.message)
            }
        })
    }

    fun bindMaster(email: String, password: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        // The password is passed through SDKUtils.getMD5Str, so params carries its result rather
        // than the typed text.
        params["password"] = SDKUtils.getMD5Str(password)
        HttpRequest.post("/v1/auth/bindMaster", params, ApiService.loggedIn(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The value is saved before onBindSuccess runs; if data is absent, optString gives
                // an empty string and that is saved instead.
                SdkConfig.saveValue(result.optString("data"), 12)
                view?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        }))
    }
}
