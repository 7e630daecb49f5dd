/*
 * Callbacks for the login page: success, or an error code and message.
 */
package com.torrora.android.sdk.login.view

interface LoginIndexView {
    fun onLoginSuccess()
    fun showError(errorCode: Int, msg: String)
}
