// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves.
// It is not the library's code: it holds only what the app calls.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list adapter whose rows hold a SwipeLayout. A row view is made once by generateView and then
 * filled by fillValues for each position it shows; a reused row starts closed.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Map<View, Integer> shownPositions = new WeakHashMap<View, Integer>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : generateView(position, parent);
        Integer shown = shownPositions.put(v, position);
        // The library restores each position's open state; here a moved row closes.
        if (shown != null && shown != position) {
            View swipe = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) {
                ((SwipeLayout) swipe).close();
            }
        }
        fillValues(position, v);
        return v;
    }
}
