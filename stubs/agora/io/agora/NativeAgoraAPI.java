// Stand-in for the Agora signalling SDK class of this name, for running under Robolectric.
// It only holds the callback type that AgoraAPIOnlySignal (the stand-in) calls back.
package io.agora;

public final class NativeAgoraAPI {

    private NativeAgoraAPI() {
    }

    /**
     * Signalling callbacks. Every method does nothing unless overridden; a client calls them on the
     * thread that made the call which caused them.
     */
    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onError(String name, int ecode, String desc) {
        }

        public void onLog(String txt) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelUserList(String[] accounts, int[] uids) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        }

        public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
        }

        public void onQueryUserStatusResult(String name, String status) {
        }

        public void onUserAttrAllResult(String account, String value) {
        }

        public void onInvokeRet(String callID, String err, String resp) {
        }

        public void onMsg(String from, String t, String msg) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        public void onInviteReceived(String channelID, String account, int uid, String extra) {
        }

        public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        }
    }
}
