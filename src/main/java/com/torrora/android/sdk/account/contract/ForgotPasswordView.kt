/*
 * Callbacks for the forgot password flow: success, server and email errors, loading end.
 */
package com.torrora.android.sdk.account.contract

interface ForgotPasswordView {
    fun onBindSuccess()
    fun showServerError(code: Int, message: String)
    fun showEmailError(message: String)
    fun onLoadingEnd()
}
