// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
// registry serves. It is not the library's code: it holds only what the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a real ScrollView. The one child given in the layout XML is moved into
 * the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, new ScrollView(context));
    }

    /**
     * Later addView calls are not moved, unlike the library.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header and the ScrollView are the first two children; XML children follow them.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            getRefreshableView().addView(child);
        }
    }

    @Override
    boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
