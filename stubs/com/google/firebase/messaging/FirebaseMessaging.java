package com.google.firebase.messaging;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging: keeps this device's push token and delivers tokens and
 * messages to the app's registered messaging service, as the push servers would.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token = UUID.randomUUID().toString();
    private FirebaseMessagingService service;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronous here; the real getToken returns a Task<String>.
     */
    public String getToken() {
        return token;
    }

    public void register(FirebaseMessagingService service) {
        this.service = service;
    }

    /** The push servers hand out a new token. */
    public void newToken(String token) {
        this.token = token;
        if (service != null) service.onNewToken(token);
    }

    /** The push servers deliver a message. */
    public void send(RemoteMessage message) {
        if (service != null) service.onMessageReceived(message);
    }
}
