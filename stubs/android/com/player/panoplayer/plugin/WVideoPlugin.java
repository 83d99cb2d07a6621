// Stand-in for the panorama renderer's other video plugin (com.player.panoplayer.plugin), which is
// not rebuilt here. The stand-in player never creates one; it behaves as VideoPlayback says.
package com.player.panoplayer.plugin;

import com.player.panoplayer.PanoPlayer;

public class WVideoPlugin extends VideoPlayback {

    public WVideoPlugin(PanoPlayer player, String url) {
        super(player, url);
    }
}
