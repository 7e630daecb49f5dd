/*
 * Callbacks for registration: success, server or email errors, and hiding the loading state.
 */
package com.torrora.android.sdk.login.view

interface RegisterView {
    fun onRegisterSuccess()
    fun showRegisterError(errorCode: Int, msg: String)
    fun showEmailError(msg: String)
    fun dismissLoading()
}
