package com.torrora.android.sdk.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus

/**
 * The SDK's screens: each listens on the event bus while it lives.
 */
open class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws on register when the class has no @Subscribe method, so every subclass
        // needs one.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Dropped before super.onDestroy so no event reaches a screen being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
