package com.torrora.android.sdk.bean;

/**
 * The logged-in user: uid, session token, guest flag and the way the user logged in.
 */
public class QGUserData {
    private String uid;
    private String token;
    private boolean guest;
    private String openType;

    /**
     * Built by ApiService.loggedIn from each login reply; there are no setters, so a value never
     * changes after.
     */
    public QGUserData(String uid, String token, boolean guest, String openType) {
        this.uid = uid;
        this.token = token;
        this.guest = guest;
        this.openType = openType;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isGuest() {
        return guest;
    }

    public String getOpenType() {
        return openType;
    }
}
