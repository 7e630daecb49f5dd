/*
 * Process-wide singleton holding the logged-in user, set by ApiService after each login and
 * cleared by logout, plus the agreement and privacy URLs.
 */
package com.torrora.android.sdk.data;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * The SDK's state while the app runs: the logged-in user and the agreement links.
 */
public class SdkDataManager {
    private static final SdkDataManager INSTANCE = new SdkDataManager();

    /**
     * Null before any login and after reset.
     */
    private QGUserData userData;
    private String agreementUrl = "";
    private String privacyUrl = "";

    public static SdkDataManager getInstance() {
        return INSTANCE;
    }

    public QGUserData getUserData() {
        return userData;
    }

    public void setUserData(QGUserData userData) {
        this.userData = userData;
    }

    public String getToken() {
        // Returns an empty string, not null, when nobody is logged in.
        return userData == null ? "" : userData.getToken();
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /** Forgets the logged-in user. */
    public void reset() {
        // Only the user is cleared; the URLs and the token stored by LocalTokenManager stay.
        userData = null;
    }
}
