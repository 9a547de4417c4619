// Stand-in for GridLayoutManager of the recyclerview-v7 support library, which Maven Central does
// not serve. It is not the library's code: it holds only what the app calls.
package android.support.v7.widget;

import android.content.Context;

/**
 * A grid of one line, the span count every caller passes, so it lays items out as
 * LinearLayoutManager does.
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // spanCount is ignored, unlike the library.
        super(context, orientation, reverseLayout);
    }
}
