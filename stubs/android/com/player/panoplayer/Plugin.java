// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: the base
// type of the plugins a scene creates (PanoPlayer.getCurPlugin()).
package com.player.panoplayer;

public abstract class Plugin {
}
