package com.torrora.android.sdk.mvp

/**
 * Holds the view until the fragment goes away; results that come later are dropped.
 */
open class BasePresenter<V>(view: V) {
    var view: V? = view

    fun detach() {
        view = null
    }
}
