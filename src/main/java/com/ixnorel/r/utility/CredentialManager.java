/*
 * Lazily created singleton that caches one token string; every call made with a context refreshes
 * the cache from the current user.
 */
package com.ixnorel.r.utility;

import android.content.Context;

import com.ixnorel.r.service.datamodel.User;

/**
 * Holds the signed-in user's token. get(context) reads it from GPRContext and keeps it, so code
 * without a context can call get(null) afterwards.
 */
public class CredentialManager {

    private static CredentialManager instance;
    private String token;

    private CredentialManager() {
    }

    public static synchronized CredentialManager getInstance() {
        if (instance == null) {
            instance = new CredentialManager();
        }
        return instance;
    }

    public synchronized String get(Context context) {
        if (context != null) {
            User user = GPRContext.getInstance().getCurrentUser(context);
            // A missing user clears the cached token, so a later get(null) returns null.
            token = (user == null) ? null : user.getToken();
        }
        return token;
    }

    public synchronized void remove() {
        // Only the cache is cleared; the next get(context) reloads the token from GPRContext.
        token = null;
    }
}
