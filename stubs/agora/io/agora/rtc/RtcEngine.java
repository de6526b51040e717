// Stand-in for the Agora voice SDK class of this name, for running under Robolectric.
// No audio and no network: it keeps the channel, uid, client role and mute state, and reports joining
// and audio route changes to its event handler on the calling thread.
package io.agora.rtc;

public class RtcEngine {

    private static int lastUid;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;

    public RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public void setClientRole(int role) {
        clientRole = role;
    }

    /** No audio here: the profile changes nothing. */
    public void setAudioProfile(int profile) {
    }

    /** A uid of 0 gets a new uid, unique in this process. Joining again first leaves. */
    public void joinChannel(String channelName, int uid) {
        if (channel != null) {
            leaveChannel();
        }
        synchronized (RtcEngine.class) {
            this.uid = uid != 0 ? uid : ++lastUid;
        }
        channel = channelName;
        handler.onJoinChannelSuccess(channel, this.uid, 0);
    }

    public void leaveChannel() {
        if (channel == null) {
            return;
        }
        channel = null;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE);
    }
}
