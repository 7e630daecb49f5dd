package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.torrora.android.sdk.base.BaseFragment

/**
 * A page with a presenter, created with the page and detached when it goes.
 */
abstract class BaseMvpFragment<V, P : BasePresenter<V>> : BaseFragment() {
    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }
}
