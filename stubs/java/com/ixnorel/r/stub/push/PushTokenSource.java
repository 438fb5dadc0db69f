// Stand-in for the push service (Google Cloud Messaging, play-services-gcm), which no registry
// serves. It hands out the registration token the home screen sends to the backend: one random
// token per install, kept in the app's preferences.
package com.ixnorel.r.stub.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushTokenSource {

    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // Made locally; a GCM token needs a network call, which can fail.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
