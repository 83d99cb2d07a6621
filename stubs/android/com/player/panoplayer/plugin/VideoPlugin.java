// Stand-in for the panorama renderer's video plugin (com.player.panoplayer.plugin), which is not
// rebuilt here: the plugin PanoPlayer creates for a scene image of type "video". Its behaviour is
// VideoPlayback's (no video decoded; start, pause and seekTo report status and progress).
package com.player.panoplayer.plugin;

import com.player.panoplayer.PanoPlayer;

public class VideoPlugin extends VideoPlayback {

    public VideoPlugin(PanoPlayer player, String url) {
        super(player, url);
    }
}
