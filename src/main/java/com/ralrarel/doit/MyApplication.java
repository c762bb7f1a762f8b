/*
 * Stores the application context statically at startup for code that has no Context of its own.
 */
package com.ralrarel.doit;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context appContext;
    public static Context getAppContext() {
        return MyApplication.appContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        MyApplication.appContext = getApplicationContext();
    }
}
