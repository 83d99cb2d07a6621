/*
 * Lays out a post's pictures as equal squares, three per row. setUrlList rebuilds one
 * center-cropped ImageView per URL and has xUtils load each. onMeasure gives every child the cell
 * size and sums the rows' height, and onLayout places children by index, row by row. showAll is
 * read only inside setUrlList, so it must be set before that call.
 */
package com.fentato.xncity.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.xutils.x;

import java.util.List;

/**
 * The pictures of a post: up to nine square images, three to a row (more than nine only when
 * set to show all).
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    private boolean showAll;
    private int spacing;

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether more than nine pictures are all shown; otherwise the first nine. */
    public void setIsShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /** The gap between pictures, in pixels. */
    public void setSpacing(float spacing) {
        this.spacing = (int) spacing;
    }

    /** Shows these image URLs, one ImageView each. */
    public void setUrlList(List<String> urlList) {
        removeAllViews();
        if (urlList == null) {
            return;
        }
        // 12 URLs give 9 views, or all 12 when showAll is set.
        int count = showAll ? urlList.size() : Math.min(urlList.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            x.image().bind(imageView, urlList.get(i));
        }
    }

    private int cellSize(int width) {
        // Inner width less the two gaps, split three ways: width 330, no padding and spacing 6
        // give (330 - 12) / 3 = 106, the remainder lost.
        return (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Rounds up: 7 children give (7 + 2) / 3 = 3 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // With no children the height is zero, padding included; otherwise rows of cells with one
        // gap between each pair.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Child 4 goes to column 4 % 3 = 1, row 4 / 3 = 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
