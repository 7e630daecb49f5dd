/*
 * Callbacks a guest bind screen implements for bind actions, posted events and errors.
 */
package com.torrora.android.sdk.login.view

interface GuestBindView {
    fun bindAccount()
    fun onBindSuccess()
    fun postBindEmailEvent()
    fun postRegisterEvent()
    fun showError(error: String)
    fun onError(msg: String?)
}
