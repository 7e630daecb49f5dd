/*
 * Game callbacks for push: current token with success flag, new tokens, received messages.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onGetToken(isSuccess: Boolean, Token: String?)
    fun onNewToken(newToken: String?)
    fun onMessageReceived(remoteMessage: RemoteMessage)
}
