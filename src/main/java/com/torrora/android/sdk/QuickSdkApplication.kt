package com.torrora.android.sdk

import android.app.Application

/**
 * The game's Application base: gives the SDK its context from the start.
 */
open class QuickSdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set here so SDK calls made before init still find a context.
        QuickGameManager.getInstance().context = this
    }
}
