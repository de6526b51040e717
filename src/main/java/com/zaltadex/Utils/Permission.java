package com.zaltadex.Utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class Permission {

    private static final int REQUEST_CODE = 123;

    /**
     * True when storage and camera access are granted. Otherwise asks for them, in the order the
     * screens' onRequestPermissionsResult reads (write storage, read storage, camera), and
     * returns false.
     */
    public static boolean checkPermission(Activity activity) {
        if (CommonUtility.canAccessCamera(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE);
        return false;
    }
}
