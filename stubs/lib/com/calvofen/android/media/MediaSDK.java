// Stand-in for the maker's native media engine (a device and renderer), which can't be had: it
// captures, sends and renders nothing.
package com.calvofen.android.media;

import android.content.Context;

import com.calvofen.android.media.stats.LocalStats;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

public class MediaSDK {
    private final EglBase _egl_base = new EglBase();

    public MediaSDK(Context context, String alias, MediaEngine.StreamListener listener,
                    boolean video, boolean mic) throws MediaEngineException {
    }

    public static void setContext(Context context) {
    }

    public void stop() {
    }

    public LocalStats getLocalStats(String alias) {
        return new LocalStats();
    }

    public EglBase getEglBase() {
        return _egl_base;
    }

    public void attachMediaStream(VideoRenderer.Callbacks renderer, MediaStream stream) {
    }

    public void unattachMediaStream(VideoRenderer.Callbacks renderer, MediaStream stream) {
    }
}
