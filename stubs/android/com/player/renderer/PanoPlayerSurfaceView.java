// Stand-in for the panorama renderer's view (com.player.renderer), which is not rebuilt here: a
// plain black view that draws no panorama. getRender() gives its PanoPlayer. A tap (or
// performClick) goes to the player's ClickPanoViewListener and a long press (or performLongClick)
// to its LongClickPanoViewListener, with the touch point (the view's centre when there was none).
package com.player.renderer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.player.panoplayer.GLGesture;
import com.player.panoplayer.PanoPlayer;

public class PanoPlayerSurfaceView extends View {

    private PanoPlayer render;
    private boolean touched;
    private float touchX;
    private float touchY;

    public PanoPlayerSurfaceView(Context context) {
        this(context, null);
    }

    public PanoPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setLongClickable(true);
    }

    /** The view's player; one is made for it if none was made with this view yet. */
    public PanoPlayer getRender() {
        if (render == null) {
            new PanoPlayer(this, getContext());
        }
        return render;
    }

    /** Called by the PanoPlayer made for this view. */
    public void setRender(PanoPlayer render) {
        this.render = render;
    }

    /** Nothing is drawn, so there is no render thread to resume. */
    public void onResume() {
    }

    /** Nothing is drawn, so there is no render thread to pause. */
    public void onPause() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = true;
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        GLGesture.ClickPanoViewListener listener = render == null ? null : render.getOnClickPanoViewListener();
        if (listener != null) {
            listener.onClickPanoView(pointX(), pointY());
            return true;
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        boolean handled = super.performLongClick();
        GLGesture.LongClickPanoViewListener listener = render == null ? null : render.getOnLongClickPanoViewListener();
        if (listener != null) {
            listener.onLongClickPanoView(pointX(), pointY());
            return true;
        }
        return handled;
    }

    private float pointX() {
        return touched ? touchX : getWidth() / 2f;
    }

    private float pointY() {
        return touched ? touchY : getHeight() / 2f;
    }
}
