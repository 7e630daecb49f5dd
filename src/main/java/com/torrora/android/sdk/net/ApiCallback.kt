package com.torrora.android.sdk.net

interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
