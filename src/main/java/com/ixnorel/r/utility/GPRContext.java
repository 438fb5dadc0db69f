/*
 * Process-wide singleton that keeps the signed-in user and a name-to-Fragment map. The current
 * user is cached in memory and mirrored in the default SharedPreferences under fixed keys.
 * setCurrentUser writes those keys and getCurrentUser rebuilds the user from them after a restart.
 * Callers go through getInstance, and the keys must stay identical in both methods for the round
 * trip to work.
 */
package com.ixnorel.r.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnorel.r.service.datamodel.User;

import java.util.HashMap;
import java.util.Map;

public class GPRContext {

    private final static String TAG = "GPRContext";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GPRContext instance;
    private User currentUser;
    private Map<String, Fragment> fragments = new HashMap<>();

    private GPRContext() {
       

    }

    /**
     * Reads preferences only while nothing is cached. A user is rebuilt only if a non-empty
     * "token" is stored; otherwise it returns null. Missing string keys become null and a missing
     * enrollmentId becomes 0. Once cached, the object is returned as is, even if the preferences
     * change later.
     */
    public User getCurrentUser(Context context) {
        if (currentUser == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences.contains("token") && !TextUtils.isEmpty(defaultSharedPreferences.getString("token", null))) {
                currentUser = new User();
                currentUser.setToken(defaultSharedPreferences.getString("token", null));
                currentUser.setUsername(defaultSharedPreferences.getString("username", null));
                currentUser.setFullName(defaultSharedPreferences.getString("fullName", null));
                currentUser.setEnrollmentId(defaultSharedPreferences.getLong("enrollmentId", 0));
                currentUser.setProfileImage(defaultSharedPreferences.getString("profileImage", null));
                currentUser.setImageUrlPrefix(defaultSharedPreferences.getString("imageUrlPrefix", null));
            }
        }
        return currentUser;
    }

    /**
     * Updates the cache and the stored copy together. Passing null blanks every key: the token
     * becomes "" and enrollmentId becomes 0. After a restart, getCurrentUser then finds an empty
     * token and returns null, which acts as a logout. apply writes in the background, so the disk
     * copy may lag slightly behind the cache.
     */
    public void setCurrentUser(Context context, User currentUser) {
        this.currentUser = currentUser;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        if (currentUser != null) {
            edit.putString("token", currentUser.getToken());
            edit.putString("username", currentUser.getUsername());
            edit.putString("fullName", currentUser.getFullName());
            edit.putLong("enrollmentId", currentUser.getEnrollmentId());
            edit.putString("profileImage", currentUser.getProfileImage());
            edit.putString("imageUrlPrefix", currentUser.getImageUrlPrefix());
        } else {
            edit.putString("token", "");
            edit.putString("username", "");
            edit.putString("fullName", "");
            edit.putLong("enrollmentId", 0);
            edit.putString("profileImage", "");
            edit.putString("imageUrlPrefix", "");
        }
        edit.apply();
    }

    public static GPRContext getInstance() {
        if (instance == null) {
            instance = new GPRContext();
        }

        return instance;
    }

    /**
     * Hands out the live map, not a copy, so any additions or removals a caller makes are seen by
     * every other user of the singleton.
     */
    public Map<String, Fragment> getFragments() {
        return this.fragments;
    }

    public void setFragments(Map<String, Fragment> fragments) {
        this.fragments = fragments;
    }

}
