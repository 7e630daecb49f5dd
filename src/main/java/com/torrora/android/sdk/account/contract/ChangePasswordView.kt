/*
 * Callbacks a screen implements for a password change's success or error message.
 */
package com.torrora.android.sdk.account.contract

interface ChangePasswordView {
    fun onPasswordChanged()
    fun onError(msg: String)
}
