package com.torrora.android.sdk.bean

/**
 * What a bind changed: whether the account is now bound to an email.
 */
class QGUserBindInfo(private val bindEmail: Boolean) {
    fun isBindEmail() = bindEmail
}
