package common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page. It also takes
 * more than one page change listener.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping is on until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;
    private final ArrayList<OnPageChangeListener> mPageChangeListeners = new ArrayList<>();

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while paging is off drops the touch, so no drag can start.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the page's own child views.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * The ViewPager of this support library keeps a single listener, so one listener is set that
     * passes every event on to all added listeners.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // The dispatcher is set only on the first add. A later setOnPageChangeListener call would
        // replace it and cut off every added listener.
        if (mPageChangeListeners.isEmpty()) {
            setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The loop runs over a copy, so a listener added during dispatch causes no
                    // ConcurrentModificationException.
                    for (OnPageChangeListener l : new ArrayList<>(mPageChangeListeners)) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : new ArrayList<>(mPageChangeListeners)) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : new ArrayList<>(mPageChangeListeners)) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }
        // Adding the same listener twice makes it get every event twice.
        mPageChangeListeners.add(listener);
    }
}
