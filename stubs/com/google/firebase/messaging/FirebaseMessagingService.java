package com.google.firebase.messaging;

/** Stand-in for Firebase Cloud Messaging's service: the app's subclass hears of new tokens and messages. */
public abstract class FirebaseMessagingService {
    /**
     * Abstract here; the real ones are empty.
     */
    public abstract void onNewToken(String token);

    public abstract void onMessageReceived(RemoteMessage message);
}
