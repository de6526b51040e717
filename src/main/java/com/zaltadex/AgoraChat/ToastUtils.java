package com.zaltadex.AgoraChat;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    /** Shows a short toast, unless the activity is gone or finishing. */
    public static void show(WeakReference<Activity> activityRef, String msg) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
