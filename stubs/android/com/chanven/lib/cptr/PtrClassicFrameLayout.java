// Replacement for the pull-to-refresh library's classic frame (com.chanven.lib.cptr): the frame
// with a text header that tells the user what the pull will do.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView mHeaderText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText("下拉刷新");
        setHeaderView(mHeaderText);
    }

    @Override
    protected void onPositionChange(int offset, boolean refreshing) {
        if (refreshing) {
            mHeaderText.setText("正在刷新...");
        } else if (offset >= getOffsetToRefresh()) {
            mHeaderText.setText("释放立即刷新");
        } else {
            mHeaderText.setText("下拉刷新");
        }
    }
}
