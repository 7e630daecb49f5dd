/*
 * Callbacks for checking a forgotten email: not registered, verified, or a check error.
 */
package com.torrora.android.sdk.login.view

interface ForgetEmailView {
    fun onEmailNotRegistered()
    fun onEmailVerified()
    fun onEmailCheckError(error: String)
}
