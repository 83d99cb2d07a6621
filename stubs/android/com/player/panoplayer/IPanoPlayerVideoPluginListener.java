// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: what a
// scene's video plugin reports (its creation, status, progress in ms, seeks and errors).
package com.player.panoplayer;

public interface IPanoPlayerVideoPluginListener {

    void PluginVideoOnInit();

    void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    void PluginVideoOnProgressChanged(int curtime, int buftime, int maxtime);

    void PluginVideoOnSeekFinished();

    void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus status, String errorstr);
}
