package com.zaltadex.network;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltadex.Interface.JsonResponce;

import org.json.JSONObject;

/**
 * Base of the app's screens: the VollyApiActivity answer target, with toast and log helpers.
 */
public abstract class SuperActivity extends AppCompatActivity implements JsonResponce {

    public abstract void getFinalLogger(JSONObject response, int REQCODE);

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String msg) {
        Log.v(getClass().getSimpleName(), "" + msg);
    }
}
