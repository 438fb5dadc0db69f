package com.ixnorel.r;

import android.app.Application;

import com.ixnorel.r.utility.CredentialManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises ImageLoader once, before any screen displays an image (the launcher icon stands in
 * for a missing or failed photo), and loads the stored token.
 */
public class ReferralApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        // Background code (NetworkChangeReceiver) reads the token with CredentialManager.get(null).
        CredentialManager.getInstance().get(this);
    }
}
