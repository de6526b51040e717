// Stand-in for the Agora voice SDK class of this name, for running under Robolectric.
// No audio and no network: it keeps the channel, uid, client role, audio profile and mute state
// (the getters are for tests), and reports joining, leaving and audio route changes to its event handler
// on the calling thread.
package io.agora.rtc;

public class RtcEngine {

    private static int lastUid;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int audioProfile;
    private boolean localAudioMuted;

    public RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public void setClientRole(int role) {
        clientRole = role;
    }

    public void setAudioProfile(int profile) {
        audioProfile = profile;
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
        handler.onLeaveChannel();
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        handler.onAudioRouteChanged(enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE);
    }

    public String getChannel() {
        return channel;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }
}
