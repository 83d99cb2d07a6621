package com.fentato.xncity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The place for a post's comments on its detail screen (a vertical LinearLayout; the screen
 * lists the comments in its own list).
 */
public class CommentListView extends LinearLayout {

    public CommentListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
