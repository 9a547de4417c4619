// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves.
// It is not the library's code: it holds only what the app and BaseSwipeAdapter call.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout with two children from its layout XML: the bottom view first, the surface view
 * last. A sideways swipe to the left slides the surface away and reveals the bottom view at the
 * right edge; a swipe back, or a tap on the open surface, closes it again.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close();
    }

    private View bottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View surfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private void open() {
        View bottom = bottomView();
        if (bottom != null) {
            bottom.setVisibility(VISIBLE);
            surfaceView().setTranslationX(-bottom.getWidth());
        }
    }

    /**
     * Covers the bottom view again; BaseSwipeAdapter calls it when a row is reused.
     */
    public void close() {
        View bottom = bottomView();
        if (bottom != null) {
            bottom.setVisibility(INVISIBLE);
            surfaceView().setTranslationX(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = bottomView();
        if (bottomView != null) {
            // The bottom view sits at the right edge, where the surface uncovers it.
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(right - left - width, 0, right - left, bottom - top);
            if (bottomView.getVisibility() == VISIBLE && surfaceView().getTranslationX() != 0) {
                surfaceView().setTranslationX(-width);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = startsDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View bottom = bottomView();
        if (bottom == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startsDrag(ev);
                }
                if (dragging) {
                    // Only a leftward swipe opens it; the library can drag from other edges too.
                    float offset = Math.max(-bottom.getWidth(), Math.min(0, startOffset + ev.getX() - downX));
                    bottom.setVisibility(VISIBLE);
                    surfaceView().setTranslationX(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens past half the bottom view's width and jumps there; the library animates
                // the surface into place.
                if (dragging && -surfaceView().getTranslationX() > bottom.getWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
        }
        return false;
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = surfaceView().getTranslationX();
        dragging = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }
}
