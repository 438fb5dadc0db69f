package com.ixnorel.r;

import android.app.Application;

import com.ixnorel.r.utility.CredentialManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises ImageLoader once, before any screen displays an image, and loads the stored token.
 */
public class ReferralApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Background code (NetworkChangeReceiver) reads the token with CredentialManager.get(null).
        CredentialManager.getInstance().get(this);
    }
}
