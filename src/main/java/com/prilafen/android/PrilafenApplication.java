package com.prilafen.android;

import android.app.Application;

import com.prilafen.android.net.ApiController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what both screens share before either starts: the image loader that they get through
 * ImageLoader.getInstance(), and the API server's address from the api_base_url setting.
 */
public class PrilafenApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ApiController.setBaseUrl(getString(R.string.api_base_url));
    }
}
