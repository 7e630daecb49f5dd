package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The SDK's push messaging service: hands new tokens and messages to the game's callback.
 */
class HWFirebaseMessagingService(private val callback: HWFirebaseCallback) : FirebaseMessagingService() {
    /**
     * Later tokens arrive here; onGetToken carries only the token at registration.
     */
    override fun onNewToken(token: String) = callback.onNewToken(token)

    override fun onMessageReceived(message: RemoteMessage) = callback.onMessageReceived(message)
}
