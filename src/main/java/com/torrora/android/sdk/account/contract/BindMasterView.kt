/*
 * Callbacks a bind screen implements for login, bind, email and register outcomes.
 */
package com.torrora.android.sdk.account.contract

interface BindMasterView {
    fun login()
    fun onBindSuccess()
    fun onEmailVerify()
    fun showMessage(msg: String)
    fun showEmailError(msg: String)
    fun onRegister()
}
