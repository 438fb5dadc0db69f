/*
 * Static helpers for screens and tasks: a blocking progress dialog, a network check, log-only
 * screen tracking, an email check, and saving and loading the last search filter. The search
 * filter round-trips through the default SharedPreferences under four fixed keys, so
 * saveSearchPreferences and getSavedSearchPreferences must keep using the same keys.
 */
package com.ixnorel.r.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.ixnorel.r.fe.activity.SearchFilter;

/**
 * Small helpers shared by screens and tasks.
 */
public class CommonUtils {

    /**
     * Renaming any of these keys makes previously saved values unreadable, and the getter then
     * falls back to its defaults.
     */
    private static final String SEARCH_SPECIALITY = "search_speciality_id";
    private static final String SEARCH_SUPER_SPECIALITY = "search_super_speciality_id";
    private static final String SEARCH_COUNTRY = "search_country_id";
    private static final String SEARCH_STATE = "search_state";

    /**
     * Creates and shows a non-cancelable "Please wait..." dialog.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // The dialog is shown before it is returned, and because it cannot be cancelled the caller
        // must dismiss it.
        dialog.show();
        return dialog;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Screen tracking; only logged.
     */
    public static void track(Context context, String screenName) {
        Log.i("track", screenName);
    }

    public static boolean isValidEmailAddress(String email) {
        // Null and empty strings are rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static SearchFilter getSavedSearchPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SearchFilter filter = new SearchFilter();
        // When nothing has been saved yet, each id reads 0 and the state reads an empty string.
        filter.setSpecialityId(sp.getLong(SEARCH_SPECIALITY, 0));
        filter.setSuperSpecialityId(sp.getLong(SEARCH_SUPER_SPECIALITY, 0));
        filter.setCountryId(sp.getLong(SEARCH_COUNTRY, 0));
        filter.setState(sp.getString(SEARCH_STATE, ""));
        return filter;
    }

    public static void saveSearchPreferences(Context context, SearchFilter filter) {
        // commit writes synchronously on the calling thread before returning, and its boolean
        // result is not used.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(SEARCH_SPECIALITY, filter.getSpecialityId())
                .putLong(SEARCH_SUPER_SPECIALITY, filter.getSuperSpecialityId())
                .putLong(SEARCH_COUNTRY, filter.getCountryId())
                .putString(SEARCH_STATE, filter.getState())
                .commit();
    }
}
