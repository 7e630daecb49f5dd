/*
 * Checks whether an email belongs to a master account. It posts the email to /v1/user/ckMaster and
 * maps the bindval in the response to a view callback.
 */
package com.torrora.android.sdk.account.presenter

import com.torrora.android.sdk.net.ApiCallback
import com.torrora.android.sdk.net.ApiError
import com.torrora.android.sdk.net.HttpRequest
import com.torrora.android.sdk.login.view.ForgetEmailView
import com.torrora.android.sdk.mvp.BasePresenter
import org.json.JSONObject
import java.util.HashMap

class MasterAccountPresenter(view: ForgetEmailView) : BasePresenter<ForgetEmailView>(view) {
    fun checkMasterAccount(email: String) {
        val params = HashMap<String, Any>()
        params["email"] = email
        HttpRequest.post("/v1/user/ckMaster", params, object : ApiCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // data must be a JSON object; only a missing bindval falls to the else branch,
                // which passes the raw data text.
                val data = result.getJSONObject("data")
                if (data.has("bindval")) {
                    when (data.getInt("bindval")) {
                        1 -> {
                            view?.onEmailNotRegistered()
                        }


                        // Codes 2 and 3 share one outcome, while only code 1 leads to
                        // onEmailNotRegistered; any other value calls nothing.
                        2, 3 -> {
                            view?.onEmailVerified()
                        }
                    }
                } else {
                    view?.onEmailCheckError(data.toString())
                }
            }

            override fun onFailed(error: ApiError) {
                view?.onEmailCheckError(error.message)
            }
        })
    }
}
