package com.valrinix.util;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest, so that code without a screen reaches the app's
 * context.
 */
public class ApplicationContextProvider extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
