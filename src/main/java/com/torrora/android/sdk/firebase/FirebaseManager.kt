/*
 * Turns a Bundle into a key to value map and records it as a custom event on the "firebase"
 * channel.
 */
package com.torrora.android.sdk.firebase

import android.os.Bundle
import com.standin.analytics.AnalyticsRecorder

/**
 * The SDK's Firebase Analytics channel.
 */
class FirebaseManager {
    fun logCustomEvent(name: String, params: Bundle) {
        AnalyticsRecorder.record("firebase", name, params.keySet().associateWith { params.get(it) })
    }
}
