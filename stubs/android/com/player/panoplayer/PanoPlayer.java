// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: it draws
// nothing. It keeps what it is told (the scene XML, view mode, look-at angles, field of view and
// its limits, gyro), and Play() reads the scene's <image> and <view> from the XML and reports, on the
// main looper, loading, then loaded; for an image of type "video" it creates a VideoPlugin
// (getCurPlugin) and reports PluginVideoOnInit. XML it cannot read is reported as
// PanoPlayerErrorCode.PANOPLAYER_XML_ERROR. An XML address (setXmlUrl) is not fetched.
package com.player.panoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import com.player.panoplayer.plugin.VideoPlugin;
import com.player.renderer.PanoPlayerSurfaceView;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

public class PanoPlayer {

    private static final String TAG = "PanoPlayer";

    public enum PanoVideoPluginStatus {
        VIDEO_STATUS_UNPREPARED,
        VIDEO_STATUS_STOP,
        VIDEO_STATUS_PAUSE,
        VIDEO_STATUS_PLAYING,
        VIDEO_STATUS_FINISH,
        VIDEO_STATUS_BUFFER_EMPTY
    }

    public enum PanoPlayerErrorCode {
        PANOPLAYER_XML_ERROR
    }

    /** Errors of a video plugin's player (the stand-in's plugins have none). */
    public enum PanoPlayerErrorStatus {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IPanoPlayerListener listener;
    private IPanoPlayerVideoPluginListener videoPluginListener;
    private GLGesture.ClickPanoViewListener clickPanoViewListener;
    private GLGesture.LongClickPanoViewListener longClickPanoViewListener;

    private PanoPlayerUrl panoPlayerUrl;
    private int playCount;
    private String imageType;
    private String imageUrl;
    private String imageDevice;
    private Plugin curPlugin;

    private boolean gyroEnable;
    private ViewMode viewMode = ViewMode.VIEWMODE_DEF;
    private float hLookAt;
    private float vLookAt;
    private float fov;
    private float fovMax;
    private float fovMin;
    private float cameraDistance;
    private float animationDuration;

    /** The player of surfaceView: surfaceView.getRender() returns it from now on. */
    public PanoPlayer(PanoPlayerSurfaceView surfaceView, Context context) {
        surfaceView.setRender(this);
    }

    public void setListener(IPanoPlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoPluginListener(IPanoPlayerVideoPluginListener videoPluginListener) {
        this.videoPluginListener = videoPluginListener;
    }

    public void setOnClickPanoViewListener(GLGesture.ClickPanoViewListener listener) {
        this.clickPanoViewListener = listener;
    }

    public void setOnLongClickPanoViewListener(GLGesture.LongClickPanoViewListener listener) {
        this.longClickPanoViewListener = listener;
    }

    public void setGyroEnable(boolean enable) {
        this.gyroEnable = enable;
    }

    public void setHLookAt(float hLookAt) {
        this.hLookAt = hLookAt;
    }

    public void setVLookAt(float vLookAt) {
        this.vLookAt = vLookAt;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public void setFovMax(float fovMax) {
        this.fovMax = fovMax;
    }

    public void setFovMin(float fovMin) {
        this.fovMin = fovMin;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Moves to viewMode with the given field of view, vertical and horizontal look-at angles and
     * camera distance, over duration seconds.
     */
    public void setAnimationViewMode(ViewMode viewMode, float fov, float vLookAt, float hLookAt,
                                     float cameraDistance, float duration) {
        this.viewMode = viewMode;
        this.fov = fov;
        this.vLookAt = vLookAt;
        this.hLookAt = hLookAt;
        this.cameraDistance = cameraDistance;
        this.animationDuration = duration;
    }

    public void Play(PanoPlayerUrl url) {
        panoPlayerUrl = url;
        playCount++;
        Log.i(TAG, "Play " + (url.getXmlContent() != null ? url.getXmlContent() : url.getXmlUrl()));
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.PanoPlayOnLoading();
                }
            }
        });
        curPlugin = null;
        if (!readScene(url.getXmlContent())) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.PanoPlayOnError(PanoPlayerErrorCode.PANOPLAYER_XML_ERROR);
                    }
                }
            });
            return;
        }
        if ("video".equals(imageType)) {
            curPlugin = new VideoPlugin(this, imageUrl);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.PanoPlayOnLoaded();
                }
            }
        });
        if (curPlugin != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoPluginListener != null) {
                        videoPluginListener.PluginVideoOnInit();
                    }
                }
            });
        }
    }

    /** Reads the first <image> (type, url, device) and <view> (fovmin, fovmax) of the scene XML. */
    private boolean readScene(String xml) {
        imageType = null;
        imageUrl = null;
        imageDevice = null;
        if (xml == null) {
            return false;
        }
        boolean haveImage = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("image".equals(parser.getName()) && !haveImage) {
                    haveImage = true;
                    imageType = parser.getAttributeValue(null, "type");
                    imageUrl = parser.getAttributeValue(null, "url");
                    imageDevice = parser.getAttributeValue(null, "device");
                } else if ("view".equals(parser.getName())) {
                    String min = parser.getAttributeValue(null, "fovmin");
                    String max = parser.getAttributeValue(null, "fovmax");
                    if (min != null) {
                        fovMin = Float.parseFloat(min);
                    }
                    if (max != null) {
                        fovMax = Float.parseFloat(max);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "scene XML not read", e);
            return false;
        }
        return haveImage;
    }

    private void post(Runnable report) {
        handler.post(report);
    }

    public Plugin getCurPlugin() {
        return curPlugin;
    }

    public IPanoPlayerVideoPluginListener getVideoPluginListener() {
        return videoPluginListener;
    }

    public GLGesture.ClickPanoViewListener getOnClickPanoViewListener() {
        return clickPanoViewListener;
    }

    public GLGesture.LongClickPanoViewListener getOnLongClickPanoViewListener() {
        return longClickPanoViewListener;
    }

    /** The url last given to Play. */
    public PanoPlayerUrl getPanoPlayerUrl() {
        return panoPlayerUrl;
    }

    /** How many times Play was called. */
    public int getPlayCount() {
        return playCount;
    }

    public String getImageType() {
        return imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageDevice() {
        return imageDevice;
    }

    public boolean isGyroEnable() {
        return gyroEnable;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public float getHLookAt() {
        return hLookAt;
    }

    public float getVLookAt() {
        return vLookAt;
    }

    public float getFov() {
        return fov;
    }

    public float getFovMax() {
        return fovMax;
    }

    public float getFovMin() {
        return fovMin;
    }

    public float getCameraDistance() {
        return cameraDistance;
    }

    public float getAnimationDuration() {
        return animationDuration;
    }
}
