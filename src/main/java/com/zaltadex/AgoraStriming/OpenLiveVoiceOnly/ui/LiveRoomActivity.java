package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.ui;

/**
 * Names the live room's logger (LoggerFactory.getLogger(LiveRoomActivity.class)); nothing else.
 */
public final class LiveRoomActivity {

    private LiveRoomActivity() {
    }
}
