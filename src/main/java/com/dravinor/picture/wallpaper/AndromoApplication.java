package com.dravinor.picture.wallpaper;

import android.app.Application;

/**
 * The app's Application. Helpers that are called without a Context reach the app through
 * getInstance().
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
