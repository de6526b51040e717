/*
 * Sets up a voice screen only once the microphone may be used, and guarantees its teardown runs
 * only when that setup ran. The VoiceWorker is created on first use and kept for the activity's
 * life, so config, event and rtcEngine all reach the same engine, settings and handler.
 */
package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model.EngineConfig;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model.EngineEventHandler;
import com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model.VoiceWorker;

import io.agora.rtc.RtcEngine;

/**
 * Base of the screens that may use the voice engine. Once the subclass's onCreate is done and the
 * microphone permission is granted (it is asked for here if needed), initUIandEvent is called;
 * deInitUIandEvent follows in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The request code matched in onRequestPermissionsResult; results with other codes are ignored
     * here.
     */
    private static final int PERMISSION_REQ_RECORD_AUDIO = 22;

    private VoiceWorker mWorker;
    /**
     * True between initUIandEvent and deInitUIandEvent. It keeps setup from running twice and
     * teardown from running without setup.
     */
    private boolean mUIandEventInited;

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so the views that initUIandEvent needs
        // already exist.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startUIandEvent();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQ_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_RECORD_AUDIO) {
            // An empty grantResults, which Android gives when the request is interrupted, counts
            // as a denial; the screen then stays without voice setup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startUIandEvent();
            } else {
                showLog("RECORD_AUDIO not granted, the voice engine is not started");
            }
        }
    }

    private void startUIandEvent() {
        // The isFinishing check keeps a late grant from setting up a screen that is already
        // closing.
        if (!mUIandEventInited && !isFinishing()) {
            mUIandEventInited = true;
            initUIandEvent();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before the superclass's onDestroy, and only if setup happened.
        if (mUIandEventInited) {
            mUIandEventInited = false;
            deInitUIandEvent();
        }
        super.onDestroy();
    }

    public VoiceWorker worker() {
        // Created lazily on the first call to any of the accessors below, then reused.
        if (mWorker == null) {
            mWorker = new VoiceWorker();
        }
        return mWorker;
    }

    public EngineConfig config() {
        return worker().getEngineConfig();
    }

    public EngineEventHandler event() {
        return worker().getEventHandler();
    }

    public RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }
}
