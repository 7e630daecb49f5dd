/*
 * Callbacks for a code-based password reset: success, failure, field errors, loading end.
 */
package com.torrora.android.sdk.account.contract

interface ForgetPasswordCodeView {
    fun onResetSuccess()
    fun onFailed(msg: String)
    fun showError(msg: String)
    fun hideLoading()
}
