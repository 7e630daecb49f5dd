package com.torrora.android.sdk.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens links in the device's browser.
 */
object BrowserUtils {
    private var browserActivity: Activity? = null

    /** Remembers the screen that links are opened from. */
    fun prepareActivity(activity: Activity?) {
        browserActivity = activity
    }

    fun openUrl(activity: Activity?, url: String) {
        (activity ?: browserActivity)?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
