// Stand-in for the panorama renderer's video plugins (com.player.panoplayer.plugin), which are not
// rebuilt here: no video is decoded. The plugin keeps a play position on a stand-in length of
// DURATION_MS ms, all of it counted as buffered. start(), pause() and seekTo() change the status
// and position and report them, on the main looper, to the player's IPanoPlayerVideoPluginListener.
package com.player.panoplayer.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.player.panoplayer.IPanoPlayerVideoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayer.PanoVideoPluginStatus;
import com.player.panoplayer.Plugin;

abstract class VideoPlayback extends Plugin {

    /** The stand-in length of every video, in ms. */
    public static final int DURATION_MS = 120000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PanoPlayer player;
    private final String url;
    private PanoVideoPluginStatus status = PanoVideoPluginStatus.VIDEO_STATUS_STOP;
    private int position;
    private int logLevel;

    VideoPlayback(PanoPlayer player, String url) {
        this.player = player;
        this.url = url;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /** Plays from the current position. */
    public void start() {
        Log.i("VideoPlugin", "start " + url + " at " + position);
        setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING);
        reportProgress();
    }

    /** Pauses a playing video; a video that is not playing stays as it is. */
    public void pause() {
        if (status == PanoVideoPluginStatus.VIDEO_STATUS_PLAYING) {
            Log.i("VideoPlugin", "pause " + url + " at " + position);
            setStatus(PanoVideoPluginStatus.VIDEO_STATUS_PAUSE);
            reportProgress();
        }
    }

    /** Moves to ms (kept within 0..DURATION_MS) and reports the progress and the finished seek. */
    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, DURATION_MS));
        Log.i("VideoPlugin", "seek " + url + " to " + position);
        reportProgress();
        final IPanoPlayerVideoPluginListener listener = player.getVideoPluginListener();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.PluginVideoOnSeekFinished();
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public PanoVideoPluginStatus getStatus() {
        return status;
    }

    /** The play position in ms. */
    public int getPosition() {
        return position;
    }

    public int getLogLevel() {
        return logLevel;
    }

    private void setStatus(final PanoVideoPluginStatus newStatus) {
        status = newStatus;
        final IPanoPlayerVideoPluginListener listener = player.getVideoPluginListener();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.PluginVideoOnStatusChanged(newStatus);
            }
        });
    }

    private void reportProgress() {
        final int cur = position;
        final IPanoPlayerVideoPluginListener listener = player.getVideoPluginListener();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.PluginVideoOnProgressChanged(cur, DURATION_MS, DURATION_MS);
            }
        });
    }
}
