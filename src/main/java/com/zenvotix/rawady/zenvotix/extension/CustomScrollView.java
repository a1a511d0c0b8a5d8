package com.zenvotix.rawady.zenvotix.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener and tells whether its content has been
 * scrolled to the end.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener;

    public CustomScrollView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /**
     * True when the bottom of the content is in view, also when the content is shorter than the
     * view.
     */
    public boolean isScrolledToBottom() {
        View child = getChildAt(getChildCount() - 1);
        if (child == null) {
            return true;
        }
        return child.getBottom() - (getHeight() + getScrollY()) <= 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
