/*
 * Wraps one private SharedPreferences file to keep the login password, user id and current chat
 * buddy id as strings. Each setter opens an editor and commits one key at once. Each getter reads
 * back its key and yields an empty string when nothing was stored, so callers test for "" rather
 * than null.
 */
package com.ixnorel.r.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class's instance stores and retrieves some of application
 * related configuration data.
 */
public class AppPreference {

    /**
     * Name of the preferences file itself, separate from the default preferences that GPRContext
     * uses.
     */
    private static final String REFERRAL_PREFERENCE = "gpr.com.ixnorel.rlication.android.preferrence";
    private SharedPreferences preferences;

    public AppPreference(Context activity) {
        this.preferences = activity.getSharedPreferences(
                REFERRAL_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Shared between calls, but every setter replaces it with a fresh editor before writing.
     */
    private SharedPreferences.Editor prefsEditor;

    private final String USER_PASSWORD = "Referral_user_password";
    private final String USERNAME = "Referral_username";
    private final String CHAT_BUDDY_USERNAME = "chatbuddy_username";

    public void setUserPassword(String password) {
        prefsEditor = preferences.edit();
        prefsEditor.putString(USER_PASSWORD, password);
        // commit writes synchronously, so the value is on disk when the setter returns, at the
        // cost of blocking the calling thread.
        prefsEditor.commit();
    }

    public String getUserPassword() {
        // Returns "" when no password was ever stored.
        return preferences.getString(USER_PASSWORD, "");
    }

    public void setUserId(String id) {
        prefsEditor = preferences.edit();
        prefsEditor.putString(USERNAME, id);
        prefsEditor.commit();
    }

    public String getUserId() {
        return preferences.getString(USERNAME, "");
    } 

    public void setChatBuddyUserId(String id) {
        prefsEditor = preferences.edit();
        prefsEditor.putString(CHAT_BUDDY_USERNAME, id);
        prefsEditor.commit();
    }

    public String getChatBuddyUserId() {
        return preferences.getString(CHAT_BUDDY_USERNAME, "");
    }
}
