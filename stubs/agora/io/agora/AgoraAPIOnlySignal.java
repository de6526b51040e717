// Stand-in for the Agora signalling SDK class of this name, for running under Robolectric.
// There is no server: all clients created in one process share an in-process registry of
// logged-in accounts and channels, and relay logins, channel joins and leaves, channel messages,
// and invites among themselves. A test can therefore log in a second client
// (new AgoraAPIOnlySignal(appId), callbackSet, login2, channelJoin) to play a listener beside the
// app's own client. Callbacks run on the thread that made the call, before the call returns.
package io.agora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class AgoraAPIOnlySignal {

    /** onLogout code after this client's own logout(). */
    public static final int ECODE_LOGOUT_BY_USER = 101;
    /** onLogout code when the same account logs in on another client. */
    public static final int ECODE_LOGOUT_OTHER_LOGIN = 103;
    /**
     * Code of every refusal of this stand-in: wrong app id or empty account at login, a call made
     * while logged out or outside the channel, a peer that is not logged in.
     */
    public static final int ECODE_REFUSED = 1;

    private static final Object LOCK = new Object();
    private static final Map<String, AgoraAPIOnlySignal> ONLINE = new HashMap<>();
    private static final Map<String, List<AgoraAPIOnlySignal>> CHANNELS = new HashMap<>();
    private static int lastUid;

    private final String appId;
    private final Set<String> joined = new LinkedHashSet<>();
    private volatile NativeAgoraAPI.CallBack callBack;
    private String account;
    private int uid;

    public AgoraAPIOnlySignal(String appId) {
        this.appId = appId;
    }

    public void callbackSet(NativeAgoraAPI.CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The token, device id and retry settings are not used: there is no server to check or retry.
     * A uid of 0 gets a new uid, unique in this process.
     */
    public void login2(String appId, String account, String token, int uid, String deviceID, int retrySec, int retryCount) {
        if (account == null || account.isEmpty() || appId == null || !appId.equals(this.appId)) {
            call(cb -> cb.onLoginFailed(ECODE_REFUSED));
            return;
        }
        if (this.account != null && !this.account.equals(account)) {
            logout();
        }
        AgoraAPIOnlySignal previous;
        final int myUid;
        synchronized (LOCK) {
            previous = ONLINE.put(account, this);
            if (this.account == null) {
                this.uid = uid != 0 ? uid : ++lastUid;
            }
            this.account = account;
            myUid = this.uid;
        }
        if (previous != null && previous != this) {
            previous.signOff(ECODE_LOGOUT_OTHER_LOGIN);
        }
        call(cb -> cb.onLoginSuccess(myUid, 0));
    }

    public void logout() {
        signOff(ECODE_LOGOUT_BY_USER);
    }

    public void channelJoin(final String channelID) {
        List<AgoraAPIOnlySignal> members = null;
        boolean isNew = false;
        final String me;
        final int myUid;
        synchronized (LOCK) {
            me = account;
            myUid = uid;
            if (me != null && channelID != null && !channelID.isEmpty()) {
                List<AgoraAPIOnlySignal> list = CHANNELS.get(channelID);
                if (list == null) {
                    list = new ArrayList<>();
                    CHANNELS.put(channelID, list);
                }
                isNew = !list.contains(this);
                if (isNew) {
                    list.add(this);
                    joined.add(channelID);
                }
                members = new ArrayList<>(list);
            }
        }
        if (members == null) {
            call(cb -> cb.onChannelJoinFailed(channelID, ECODE_REFUSED));
            return;
        }
        final String[] accounts = new String[members.size()];
        final int[] uids = new int[members.size()];
        synchronized (LOCK) {
            for (int i = 0; i < members.size(); i++) {
                accounts[i] = members.get(i).account;
                uids[i] = members.get(i).uid;
            }
        }
        call(cb -> cb.onChannelJoined(channelID));
        call(cb -> cb.onChannelUserList(accounts, uids));
        if (isNew) {
            for (AgoraAPIOnlySignal other : members) {
                if (other != this) {
                    other.call(cb -> cb.onChannelUserJoined(me, myUid));
                }
            }
        }
    }

    public void channelLeave(String channelID) {
        List<AgoraAPIOnlySignal> rest;
        final String me;
        final int myUid;
        synchronized (LOCK) {
            List<AgoraAPIOnlySignal> list = CHANNELS.get(channelID);
            if (list == null || !list.remove(this)) {
                return;
            }
            if (list.isEmpty()) {
                CHANNELS.remove(channelID);
            }
            joined.remove(channelID);
            rest = new ArrayList<>(list);
            me = account;
            myUid = uid;
        }
        for (AgoraAPIOnlySignal other : rest) {
            other.call(cb -> cb.onChannelUserLeaved(me, myUid));
        }
    }

    /** Every member of the channel receives the message, the sender included. */
    public void messageChannelSend(final String channelID, final String msg, final String msgID) {
        List<AgoraAPIOnlySignal> members = null;
        final String me;
        final int myUid;
        synchronized (LOCK) {
            List<AgoraAPIOnlySignal> list = CHANNELS.get(channelID);
            if (list != null && list.contains(this)) {
                members = new ArrayList<>(list);
            }
            me = account;
            myUid = uid;
        }
        if (members == null) {
            call(cb -> cb.onMessageSendError(msgID, ECODE_REFUSED));
            return;
        }
        for (AgoraAPIOnlySignal member : members) {
            member.call(cb -> cb.onMessageChannelReceive(channelID, me, myUid, msg));
        }
        call(cb -> cb.onMessageSendSuccess(msgID));
    }

    /** Delivered to the client logged in as account, whether or not it is in the channel. */
    public void channelInviteUser2(final String channelID, final String account, final String extra) {
        AgoraAPIOnlySignal peer;
        final String me;
        final int myUid;
        final int peerUid;
        synchronized (LOCK) {
            me = this.account;
            myUid = uid;
            peer = me == null ? null : ONLINE.get(account);
            peerUid = peer == null ? 0 : peer.uid;
        }
        if (peer == null) {
            call(cb -> cb.onError("channelInviteUser2", ECODE_REFUSED, account + " is not logged in"));
            return;
        }
        peer.call(cb -> cb.onInviteReceived(channelID, me, myUid, extra));
        call(cb -> cb.onInviteReceivedByPeer(channelID, account, peerUid));
    }

    /** Leaves every channel (telling the members), goes offline and reports onLogout(ecode). */
    private void signOff(final int ecode) {
        List<String> channels;
        synchronized (LOCK) {
            if (account == null) {
                return;
            }
            if (ONLINE.get(account) == this) {
                ONLINE.remove(account);
            }
            channels = new ArrayList<>(joined);
        }
        for (String channelID : channels) {
            channelLeave(channelID);
        }
        synchronized (LOCK) {
            account = null;
        }
        call(cb -> cb.onLogout(ecode));
    }

    private void call(Consumer<NativeAgoraAPI.CallBack> callback) {
        NativeAgoraAPI.CallBack cb = callBack;
        if (cb != null) {
            callback.accept(cb);
        }
    }
}
