package com.calculator.cosine.utils;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application. It creates the analytics tracker that the activities report their screens to.
 */
public class App extends Application
{
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = new Tracker();
    }
}
