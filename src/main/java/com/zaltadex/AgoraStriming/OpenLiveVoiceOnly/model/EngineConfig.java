package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model;

/**
 * The voice engine's current settings, kept by {@link VoiceWorker}.
 */
public class EngineConfig {

    /** One of io.agora.rtc.Constants.CLIENT_ROLE_*; 0 until configEngine is called. */
    public int mClientRole;

    /** 0 until a channel is joined, then the uid the engine reported for this user. */
    public int mUid;

    /** The joined channel, or null. */
    public String mChannel;
}
