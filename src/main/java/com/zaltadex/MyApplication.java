package com.zaltadex;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.zaltadex.Utils.Constant;

import io.agora.AgoraAPIOnlySignal;

public class MyApplication extends Application {

    private static MyApplication sInstance;
    private AgoraAPIOnlySignal mAgoraAPI;

    public static MyApplication the() {
        return sInstance;
    }

    /** The app's signalling client, created on first use. */
    public AgoraAPIOnlySignal getmAgoraAPI() {
        if (mAgoraAPI == null) {
            mAgoraAPI = new AgoraAPIOnlySignal(getString(R.string.private_app_id));
        }
        return mAgoraAPI;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Constant.BASE_URL = getString(R.string.server_url);
        Constant.SOCKET_URL = getString(R.string.socket_url);
        // What Firebase's init provider does on a device; returns the existing app there.
        FirebaseApp.initializeApp(this);
    }
}
