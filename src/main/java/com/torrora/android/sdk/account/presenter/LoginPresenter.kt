/*
 * Drives the login screen: account login, logout and fetching the agreement links. login and
 * logout each log start, success and failure events around an ApiService call and pass the outcome
 * to the view. fetchAgreement writes the agreement and privacy URLs into the shared SdkDataManager
 * instead of the view.
 */
package com.torrora.android.sdk.account.presenter

import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.report.EventReporter
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.LoginIndexView
import com.torrora.android.sdk.data.SdkDataManager
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

class LoginPresenter(view: LoginIndexView) : BasePresenter<LoginIndexView>(view) {

    fun fetchAgreement() {
        HttpRequest.post("/v1/system/getAgreement", null, AgreementCallback())
    }

    fun logout() {
        EventReporter.reportLogoutStart()
        ApiService.logout(object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventReporter.reportLogoutSuccess()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventReporter.reportLogoutFailed()
                view?.showError(error.code, error.message)
            }
        })
    }

    fun login(account: String, password: String) {
        // An empty account or password ends the call with only a debug log, and no event, request
        // or view callback follows.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.d("QGError", "account or password is empty")
            return
        }
        EventReporter.reportLoginStart()
        // Shared SDK data is cleared before the request is sent, so values from an earlier session
        // don't remain while it runs.
        SdkDataManager.getInstance().reset()
        ApiService.login(account, password, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventReporter.reportLoginSuccess()
                view?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventReporter.reportLoginFailed()
                view?.showError(error.code, error.message)
            }
        })
    }

    /**
     * Nested rather than inner, so it holds no presenter or view and can report only through
     * SdkDataManager and the log.
     */
    class AgreementCallback : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            val data = result.optJSONObject("data")
            // A missing or non-object data field sets both URLs to empty strings; an object that
            // lacks a key gets an empty string for that key through optString.
            SdkDataManager.getInstance().agreementUrl = if (data == null) "" else data.optString("agreement")
            SdkDataManager.getInstance().privacyUrl = if (data == null) "" else data.optString("privacy")
        }

        override fun onFailed(error: ApiError) {
            Log.e("QGLog", "get agreement error " + error.message)
        }
    }
}
