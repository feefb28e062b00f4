/*
 * Reports horizontal scrolls through OnScrollListener after the base view's own scroll handling
 * has run. The largest offset is the first child's width minus this view's width: a 1200 px child
 * in a 400 px view gives 800.
 */
package com.ralsatec.global.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll as the current offset and the largest offset the
 * content allows, so a caller can move its own scroll thumb.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollPosition, int maxScroll);
    }

    private OnScrollListener onScrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is one listener at a time: a new one replaces the old, and null stops reports.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int maxScroll = getChildCount() == 0 ? 0 : getChildAt(0).getWidth() - getWidth();
        // Nothing to report when the content fits: the caller divides by maxScroll.
        if (onScrollListener != null && maxScroll > 0) {
            onScrollListener.onScroll(l, maxScroll);
        }
    }
}
