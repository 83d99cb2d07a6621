// Stand-in for the panorama renderer (com.player.panoplayer), which is not rebuilt here: the
// listeners of taps and long presses on the panorama view (x, y in the view's px).
package com.player.panoplayer;

public class GLGesture {

    public interface ClickPanoViewListener {
        void onClickPanoView(float x, float y);
    }

    public interface LongClickPanoViewListener {
        void onLongClickPanoView(float x, float y);
    }
}
