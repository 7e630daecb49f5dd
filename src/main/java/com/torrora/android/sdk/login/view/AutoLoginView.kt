/*
 * Callbacks for token auto login: success, or an error code and message.
 */
package com.torrora.android.sdk.login.view

interface AutoLoginView {
    fun onAuthSuccess()
    fun onAuthError(code: Int, msg: String)
}
