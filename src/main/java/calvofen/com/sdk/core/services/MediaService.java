/*
 * Holds at most one MediaSDK for the SDK and forwards media calls to it. createMedia stores a new
 * instance, and releaseMedia stops it and clears the field. Every other method checks for null
 * first and returns null or false when no media exists, so attaching streams or reading the EGL
 * context only has an effect between createMedia and releaseMedia.
 */
package calvofen.com.sdk.core.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaEngineException;
import com.calvofen.android.media.MediaSDK;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.stats.LocalStats;

import org.webrtc.EglBase;
import org.webrtc.VideoRenderer;

import calvofen.com.sdk.core.AbstractCalvofenService;
import calvofen.com.sdk.core.CalvofenSdkTemplate;
import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

public class MediaService extends AbstractCalvofenService {

    /**
     * Null until createMedia succeeds and again after releaseMedia.
     */
    private MediaSDK media;

    public MediaService(@NonNull CalvofenSdkTemplate instance) {
        super(instance, ServiceProviderHolder.DEFAULT);
    }

    public boolean hasMedia() {
        return null != media;
    }

    public MediaSDK getMedia() {
        return media;
    }

    @Nullable
    @Deprecated
    public LocalStats getLocalStats(@NonNull String appId) {
        MediaSDK sdk = getMedia();
        if (null != sdk) {
            return sdk.getLocalStats(appId);
        } else return null;
    }

    public void releaseMedia() {
        if (null != media) {
            media.stop();
        }
        // Cleared even when already null, so hasMedia reports false after any release.
        media = null;
    }

    public void createMedia(Context context, String aliasId,
                            MediaEngine.StreamListener mediaEngineInstance,
                            boolean withVideo, boolean useMic) throws MediaEngineException {
        // If the MediaSDK constructor throws, the field keeps its previous value.
        this.media = new MediaSDK(context, aliasId, mediaEngineInstance, withVideo, useMic);
    }

    public EglBase.Context getEglContext() {
        if (null != media) {
            return media.getEglBase().getEglBaseContext();
        }

        return null;
    }

    public boolean attachMediaStream(MediaStream mediaStream, VideoRenderer.Callbacks videoRenderer) {
        if (null != media) getMedia().attachMediaStream(videoRenderer, mediaStream);

        // True means the call was forwarded to an existing MediaSDK, not that attaching succeeded.
        return null != media;
    }

    public boolean unAttachMediaStream(MediaStream mediaStream, VideoRenderer.Callbacks videoRenderer) {
        if (null != media) getMedia().unattachMediaStream(videoRenderer, mediaStream);

        return null != media;
    }
}
