package com.torrora.android.sdk.model;

import android.content.SharedPreferences;

import com.torrora.android.sdk.QuickGameManager;

/**
 * The token of the last login, kept on the device so that the next start can log in with it.
 */
public class LocalTokenManager {
    private static final LocalTokenManager INSTANCE = new LocalTokenManager();

    public static LocalTokenManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Throws until the SDK context is set by init or QuickSdkApplication.
        return QuickGameManager.getInstance().getContext().getSharedPreferences("qg_token", 0);
    }

    /** The stored token, or null when nobody logged in on this device. */
    public TokenModel getLocalToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString("token", null);
        // The token alone decides presence; account and guest default to "" and false.
        if (token == null) return null;
        return new TokenModel(prefs.getString("account", ""), token, prefs.getBoolean("guest", false));
    }

    public void saveToken(String account, String token, boolean guest) {
        // Overwrites the last login: only one account is ever kept.
        prefs().edit().putString("account", account).putString("token", token).putBoolean("guest", guest).apply();
    }

    /** Forgets the stored token when it belongs to this account. */
    public void removeAccount(String account) {
        TokenModel local = getLocalToken();
        // clear drops token, account and guest together, so getLocalToken then returns null;
        // another account's token is left alone.
        if (local != null && local.getAccount().equals(account)) prefs().edit().clear().apply();
    }

    public static class TokenModel {
        private final String account;
        private final String token;
        private final boolean guest;

        /**
         * Package-private, so only getLocalToken in this package builds one.
         */
        TokenModel(String account, String token, boolean guest) {
            this.account = account;
            this.token = token;
            this.guest = guest;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public boolean isGuest() {
            return guest;
        }
    }
}
