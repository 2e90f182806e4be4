/*
 * Initializes PrefUtils when the app process starts, before any component reads preferences.
 */
package com.lantarex.android.rep.base;

import android.app.Application;

import app.util.PrefUtils;

public class RepSingleton extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(this);
    }
}
