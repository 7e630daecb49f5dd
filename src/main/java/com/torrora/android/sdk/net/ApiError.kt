package com.torrora.android.sdk.net

/**
 * A refused or failed request: the server's code (-1 when it could not be reached) and message.
 */
class ApiError(val code: Int, val message: String)
