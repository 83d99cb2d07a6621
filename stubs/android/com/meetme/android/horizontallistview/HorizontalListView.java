// Replacement for the horizontal list view library (com.meetme.android.horizontallistview), written
// from the app's callers (CompanyInfoActivity, ShuoShuoActivity: a tab strip). An AdapterView that
// lays out one child per adapter item in a row, left to right, scrolled by scrollTo(x) or a sideways
// drag. A tap on a child calls performItemClick; setSelection reports to the OnItemSelectedListener.
// The adapter's notifyDataSetChanged/Invalidated rebuilds the children.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private int mSelectedPosition = INVALID_POSITION;
    private int mRequestedScrollX;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        if (mSelectedPosition >= 0 && mSelectedPosition < getChildCount()) {
            return getChildAt(mSelectedPosition);
        }
        return null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /** Selects the item at position; a change is reported to the OnItemSelectedListener. */
    @Override
    public void setSelection(int position) {
        if (position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            if (position >= 0 && position < getCount()) {
                listener.onItemSelected(this, getSelectedView(), position, mAdapter.getItemId(position));
            } else {
                listener.onNothingSelected(this);
            }
        }
    }

    /** Scrolls the row so that x (px from the first item's left edge) is at the view's left edge. */
    public void scrollTo(int x) {
        mRequestedScrollX = x;
        int max = 0;
        if (getChildCount() > 0) {
            max = Math.max(0, getChildAt(getChildCount() - 1).getRight() + getPaddingRight() - getWidth());
        }
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    /**
     * Asks the adapter for a new view for every item on each data change, always passing null as
     * the view to reuse, and keeps all of them as children. The library instead reuses views it
     * has removed and lays out only the items in sight.
     */
    private void rebuildChildren() {
        removeAllViewsInLayout();
        for (int i = 0; i < getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childHeightMax = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            childHeightMax = Math.max(childHeightMax, child.getMeasuredHeight());
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(childHeightMax + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            rebuildChildren();
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        scrollTo(mRequestedScrollX);
    }

    /**
     * A drag moves the row only while the finger is down and stops when it lifts, because the
     * gesture listener handles no fling. The library keeps scrolling after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mGestureDetector.onTouchEvent(e);
    }
}
