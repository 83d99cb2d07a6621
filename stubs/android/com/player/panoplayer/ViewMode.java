// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: the ways
// the panorama can be projected on the view.
package com.player.panoplayer;

public enum ViewMode {
    VIEWMODE_DEF,
    VIEWMODE_FISHEYE,
    VIEWMODE_LITTLEPLANET,
    VIEWMODEL_SPHERE,
    VIEWMODE_VR,
    VIEWMODE_PLANE
}
