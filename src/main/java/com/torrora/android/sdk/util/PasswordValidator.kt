package com.torrora.android.sdk.util

import android.util.Patterns

/**
 * The form's rules: an email address, a password of 6 to 20 characters, a code of 4 to 6 digits.
 */
object PasswordValidator {
    fun isValidEmail(email: String?): Boolean = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String?): Boolean = password != null && password.length in 6..20

    fun isValidCode(code: String?): Boolean = code != null && code.matches(Regex("\\d{4,6}"))
}
