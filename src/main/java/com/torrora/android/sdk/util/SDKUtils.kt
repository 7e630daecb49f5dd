package com.torrora.android.sdk.util

import java.security.MessageDigest

object SDKUtils {
    /** Lower-case hex MD5 of the UTF-8 text. */
    @JvmStatic
    fun getMD5Str(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
