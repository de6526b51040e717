// Stand-in for the Agora voice SDK class of this name, for running under Robolectric.
// Only the callbacks the RtcEngine stand-in makes, and the volume report type the app reads.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker's volume in a volume report. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onAudioRouteChanged(int routing) {
    }
}
