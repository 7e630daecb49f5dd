/*
 * Submits a verification code and reports the outcome both to the event reporter and to the view.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.report.EventReporter
import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.account.ApiService
import com.torrora.android.sdk.login.view.AutoLoginView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject

/**
 * @Des: 验证码提交
 */
class CodeSubmitPresenter(view: AutoLoginView) : BasePresenter<AutoLoginView>(view) {

    fun submitCode(code: String?) {
        // The start event is logged before the request, so every submit is counted even if no
        // response comes back; the success or failure event follows in the callback.
        EventReporter.reportCodeSubmit()
        ApiService.verifyCode(code, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                EventReporter.reportCodeSubmitSuccess()
                view?.onAuthSuccess()
            }

            override fun onFailed(error: ApiError) {
                EventReporter.reportCodeSubmitFailed()
                view?.onAuthError(error.code, error.message)
            }
        })
    }
}
