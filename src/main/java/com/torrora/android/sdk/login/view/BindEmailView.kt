/*
 * Callbacks for email binding: auth result and whether sending the code worked.
 */
package com.torrora.android.sdk.login.view

interface BindEmailView {
    fun onAuthSuccess()
    fun onAuthError(code: Int, msg: String)
    fun onSendCodeSuccess()
    fun onSendCodeError(msg: String)
}
