/*
 * Base activity giving subclasses a network check, string lookup and sign-in/sign-up button
 * handlers.
 */
package com.ixnorel.r.fe.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

    /**
     * Returns false when there is no active network or it is not connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

   public void onSigninClick(View view) {
        finish();
    }

    /**
     * Countries are initialised only when online and not yet held; the current screen finishes
     * before sign-up starts.
     */
    public void onSignupClick(View view) {
        if (isNetworkConnected(this)) {
            if (DataHolder.getCountries() == null) {
                DataHolder.initCountries(this, null);
            }
        }
        finish();
        startActivity(new Intent(this, SignupPhoneActivity.class));
    }

}
