// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
// registry serves. It is not the library's code: it holds only what the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header and the real refreshable view below it. Dragging down
 * while the refreshable view is at its top shows the header; letting go after a long enough pull
 * starts a refresh: the header shows a spinner and the OnRefreshListener is called. The refresh
 * lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int touchSlop;
    private final int releaseDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    /**
     * The refreshable view is passed in ready-made here, while the library's public constructors
     * create it through an abstract createRefreshableView method that this stub lacks.
     */
    PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        releaseDistance = (int) (64 * density);
        int padding = (int) (8 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setPadding(padding, 0, padding, 0);
        header.addView(headerText);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // This stub hides the header at once, while the library smoothly scrolls the header back
        // out of view.
        header.setVisibility(GONE);
    }

    /**
     * True when the refreshable view shows its very top, so a drag down means a pull.
     */
    abstract boolean isReadyForPull();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            pulling = startsPull(ev);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return !refreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    pulling = startsPull(ev);
                }
                if (pulling) {
                    // The header only appears and changes its text here, while the library scrolls
                    // the whole layout with the finger so the header slides into view.
                    showHeader(false, ev.getY() - downY >= releaseDistance ? "Release to refresh" : "Pull to refresh");
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY >= releaseDistance) {
                        refreshing = true;
                        showHeader(true, "Refreshing\u2026");
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        header.setVisibility(GONE);
                    }
                }
                return true;
        }
        return false;
    }

    private boolean startsPull(MotionEvent ev) {
        return !refreshing && ev.getY() - downY > touchSlop && isReadyForPull();
    }

    private void showHeader(boolean spinning, String text) {
        headerProgress.setVisibility(spinning ? VISIBLE : GONE);
        headerText.setText(text);
        header.setVisibility(VISIBLE);
    }
}
