// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: the
// receiver of a screenshot of the panorama view.
package com.player.panoplayer;

import android.graphics.Bitmap;

public interface IScreenShot {

    void onGetScreenShot(Bitmap bm);
}
