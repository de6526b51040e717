package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

/**
 * Owns the voice engine with its settings and event handler, and makes the engine calls the live
 * screens ask for.
 */
public class VoiceWorker {

    private final EngineConfig mConfig = new EngineConfig();
    private final EngineEventHandler mEventHandler = new EngineEventHandler(mConfig);
    private final RtcEngine mRtcEngine = new RtcEngine(mEventHandler);

    public void configEngine(int clientRole) {
        mConfig.mClientRole = clientRole;
        mRtcEngine.setClientRole(clientRole);
    }

    /** Voice-only rooms use the speech profile. */
    public void setAudioProfile() {
        mRtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_SPEECH_STANDARD);
    }

    public void joinChannel(String channel, int uid) {
        mConfig.mChannel = channel;
        mRtcEngine.joinChannel(channel, uid);
    }

    /** Leaves the channel if it is the joined one. */
    public void leaveChannel(String channel) {
        if (channel != null && channel.equals(mConfig.mChannel)) {
            mRtcEngine.leaveChannel();
            mConfig.mChannel = null;
        }
    }

    public EngineConfig getEngineConfig() {
        return mConfig;
    }

    public EngineEventHandler getEventHandler() {
        return mEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }
}
