/*
 * Sits between the voice engine and the screens. Engine callbacks update the shared EngineConfig
 * and are then passed to every registered AGEventHandler in the order they were added. The list is
 * copy-on-write, so handlers can be added or removed while a callback is looping over them.
 */
package com.zaltadex.AgoraStriming.OpenLiveVoiceOnly.model;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the voice engine's events and passes them on to the added {@link AGEventHandler}s.
 */
public class EngineEventHandler extends IRtcEngineEventHandler {

    private final EngineConfig mConfig;
    private final CopyOnWriteArrayList<AGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public EngineEventHandler(EngineConfig config) {
        mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        // addIfAbsent keeps one entry per handler, so registering a handler twice does not deliver
        // each event twice.
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // The uid is stored before the handlers run, so they can already read it from the config.
        mConfig.mUid = uid;
        for (AGEventHandler handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        for (AGEventHandler handler : mHandlers) {
            // The int routing is boxed into an Integer for the varargs payload.
            handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED, routing);
        }
    }
}
