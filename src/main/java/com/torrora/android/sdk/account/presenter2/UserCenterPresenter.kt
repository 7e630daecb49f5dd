/*
 * Loads the user-center profile. It reads the user id and token from SdkDataManager, signs them
 * with a timestamp in seconds, and posts with no body to a URL whose path holds all four values.
 * The response must carry a true success flag; its data text is then parsed with Gson into
 * UserCenterData for the view.
 */
package com.torrora.android.sdk.account.presenter2

import android.util.Log
import com.google.gson.Gson
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.innerbean.UserCenterData
import com.torrora.android.sdk.account.contract.UserCenterView
import com.torrora.android.sdk.mvp.BasePresenter
import com.torrora.android.sdk.util.SDKUtils
import org.json.JSONObject

class UserCenterPresenter(view: UserCenterView) : BasePresenter<UserCenterView>(view) {

    fun loadUserCenter() {
        val userId = SdkDataManager.getInstance().getUserData().uid
        val token = SdkDataManager.getInstance().getToken()
        // Milliseconds are cut to whole seconds, so 1700000000123 becomes "1700000000". The same
        // ts string goes into both the signature and the path so that they match.
        val ts = (System.currentTimeMillis() / 1000).toString()
        // Request signature: MD5 of the user id, the timestamp in seconds and the token
        val sign = SDKUtils.getMD5Str("userId=$userId&ts=$ts&$token")
        val url = "https://api-gtw.gamesdk.example/account/v1/public/user-center/$userId/$ts/$token/$sign"
        HttpRequest.post(url, null, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d("QGUserCenter", result.toString())
                // A delivered response can still report failure, and optBoolean treats a missing
                // flag as false.
                if (result.optBoolean("success")) {
                    val data = Gson().fromJson(result.optString("data"), UserCenterData::class.java)
                    view?.showUserData(data)
                } else {
                    view?.showError("response failed")
                }
            }

            override fun onFailed(error: ApiError) {
                view?.showError(error.message)
            }
        })
    }
}
