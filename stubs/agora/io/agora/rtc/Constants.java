// Stand-in for the Agora voice SDK class of this name, for running under Robolectric.
// Only the constants the project uses.
package io.agora.rtc;

public final class Constants {

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;

    /** Audio profile for speech, the one a voice-only room uses. */
    public static final int AUDIO_PROFILE_SPEECH_STANDARD = 1;

    private Constants() {
    }
}
