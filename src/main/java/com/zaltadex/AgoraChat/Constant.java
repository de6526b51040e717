package com.zaltadex.AgoraChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instant (peer-to-peer) signalling messages received in the live screens.
 */
public class Constant {

    /** The messages received from each account, oldest first. Used on the UI thread only. */
    public static final Map<String, List<String>> messageBeans = new HashMap<>();

    public static void addMessageBean(String account, String msg) {
        List<String> messages = messageBeans.get(account);
        if (messages == null) {
            messages = new ArrayList<>();
            messageBeans.put(account, messages);
        }
        messages.add(msg);
    }
}
