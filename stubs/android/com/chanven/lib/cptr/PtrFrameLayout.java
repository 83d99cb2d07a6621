// Replacement for the pull-to-refresh library's frame (com.chanven.lib.cptr), written from the
// app's callers (CompanyNewsFragment, ShuoShuoFragment). It holds one content view (in the app a
// ListView) and an optional header above it. A downward drag that the handler allows pulls the
// content down; released past the refresh distance it starts a refresh (handler.onRefreshBegin)
// until refreshComplete(). With load-more and auto load-more on, a ListView content calls the
// OnLoadMoreListener when the reader scrolls its last item into view, until loadMoreComplete(hasMore).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.lang.reflect.Field;

public class PtrFrameLayout extends FrameLayout {

    /** A drag moves the content by this fraction of the finger's way. */
    private static final float RESISTANCE = 1.7f;

    private View mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;

    private boolean mPullToRefresh;
    private boolean mDisableWhenHorizontalMove;
    private boolean mLoadMoreEnable;
    private boolean mAutoLoadMoreEnable;
    private boolean mScrollListenerSet;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mHasMore = true;
    /** The list's scroll state: only a reader's scroll (not idle) loads more. */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /** Item count at which the end of the list last started a load-more; -1 once the end leaves view. */
    private int mLoadMoreAtCount = -1;

    private float mOffset;
    private final int mOffsetToRefresh;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mPulling;
    private boolean mHorizontalMove;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOffsetToRefresh = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Distance in px the content must be pulled down to start a refresh; a header this tall shows it. */
    protected int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    protected void setHeaderView(View header) {
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, mOffsetToRefresh));
    }

    /** Lets a subclass's header follow the pull: offset is how far the content is pulled down. */
    protected void onPositionChange(int offset, boolean refreshing) {
    }

    private View getContentView() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /** true: the refresh starts as soon as the pull reaches the refresh distance; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /** true: a drag that goes more sideways than down is left to the children (e.g. a ViewPager swipe). */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh as a completed pull would, without asking checkCanDoRefresh. */
    public void autoRefresh() {
        if (!mRefreshing) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        mRefreshing = false;
        // A reload may leave the end of the list in view with the same count: it may load more again.
        mLoadMoreAtCount = -1;
        moveTo(0);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        View content = getContentView();
        if (enable && !mScrollListenerSet && content instanceof AbsListView) {
            mScrollListenerSet = true;
            listenForListEnd((AbsListView) content);
        }
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Ends a load-more; with hasMore false the end of the list loads no more. */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
    }

    private void listenForListEnd(AbsListView list) {
        final AbsListView.OnScrollListener previous = scrollListenerOf(list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (previous != null) {
                    previous.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (previous != null) {
                    previous.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
                    mLoadMoreAtCount = -1;
                    return;
                }
                if (totalItemCount != mLoadMoreAtCount && mScrollState != SCROLL_STATE_IDLE
                        && mLoadMoreEnable && mAutoLoadMoreEnable
                        && mHasMore && !mLoadingMore && mOnLoadMoreListener != null) {
                    mLoadMoreAtCount = totalItemCount;
                    mLoadingMore = true;
                    mOnLoadMoreListener.loadMore();
                }
            }
        });
    }

    /** The list's own scroll listener, if it has one, so that it keeps getting its calls. */
    private static AbsListView.OnScrollListener scrollListenerOf(AbsListView list) {
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return (AbsListView.OnScrollListener) field.get(list);
        } catch (Exception e) {
            return null;
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        moveTo(mOffsetToRefresh);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void moveTo(float offset) {
        if (offset < 0) {
            offset = 0;
        }
        int delta = (int) offset - (int) mOffset;
        mOffset = offset;
        if (delta != 0) {
            View content = getContentView();
            if (content != null) {
                content.offsetTopAndBottom(delta);
            }
            if (mHeader != null) {
                mHeader.offsetTopAndBottom(delta);
            }
            invalidate();
        }
        onPositionChange((int) mOffset, mRefreshing);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContentView();
        if (content != null) {
            content.offsetTopAndBottom((int) mOffset);
        }
        if (mHeader != null) {
            mHeader.offsetTopAndBottom((int) mOffset - mHeader.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mLastY = mDownY;
                mPulling = false;
                mHorizontalMove = false;
                super.dispatchTouchEvent(e);
                // Kept even when no child takes it, so that the rest of the drag comes here.
                return true;

            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (mHorizontalMove || mRefreshing) {
                    return super.dispatchTouchEvent(e);
                }
                if (mDisableWhenHorizontalMove && !mPulling) {
                    float ax = Math.abs(e.getX() - mDownX);
                    if (ax > mTouchSlop && ax > Math.abs(e.getY() - mDownY)) {
                        mHorizontalMove = true;
                        return super.dispatchTouchEvent(e);
                    }
                }
                if (!mPulling && Math.abs(e.getY() - mDownY) < mTouchSlop) {
                    // Too small a move to be a pull: a tap on the content stays a tap.
                    return super.dispatchTouchEvent(e);
                }
                boolean pullDown = dy > 0;
                boolean canPull = pullDown
                        ? (mOffset > 0 || mPtrHandler.checkCanDoRefresh(this, content, mHeader))
                        : mOffset > 0;
                if (!canPull) {
                    return super.dispatchTouchEvent(e);
                }
                if (!mPulling) {
                    mPulling = true;
                    // The children stop handling this gesture (no list scroll, no item click).
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                moveTo(mOffset + dy / RESISTANCE);
                if (mPullToRefresh && mOffset >= mOffsetToRefresh) {
                    startRefresh();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (!mRefreshing) {
                        if (mOffset >= mOffsetToRefresh) {
                            startRefresh();
                        } else {
                            moveTo(0);
                        }
                    }
                    return true;
                }
                return super.dispatchTouchEvent(e);

            default:
                return super.dispatchTouchEvent(e);
        }
    }
}
