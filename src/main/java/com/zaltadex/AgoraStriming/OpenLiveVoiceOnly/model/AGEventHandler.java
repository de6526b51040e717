package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model;

/**
 * Voice engine events, passed on by {@link EngineEventHandler} to every handler added with
 * addEventHandler. Events without a method of their own arrive through onExtraCallback with
 * their type and payload.
 */
public interface AGEventHandler {

    /** Payload: Integer audio routing (an io.agora.rtc.Constants.AUDIO_ROUTE_* value). */
    int EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED = 18;

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
