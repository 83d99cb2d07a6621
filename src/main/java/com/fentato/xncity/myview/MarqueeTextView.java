package com.fentato.xncity.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling one-line title of the news and video screens (a MarqueeText).
 */
public class MarqueeTextView extends MarqueeText {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
