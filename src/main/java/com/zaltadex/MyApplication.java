package com.zaltadex;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    public static MyApplication the() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // What Firebase's init provider does on a device; returns the existing app there.
        FirebaseApp.initializeApp(this);
    }
}
