// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: what the
// player reports about loading a scene.
package com.player.panoplayer;

import com.player.data.panoramas.PanoramaData;

public interface IPanoPlayerListener {

    void PanoPlayOnLoading();

    void PanoPlayOnLoaded();

    void PanoPlayOnEnter(PanoramaData curpanodata);

    void PanoPlayOnLeave(PanoramaData prepanodata);

    void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode error);
}
