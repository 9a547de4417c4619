// Stand-in for LinearLayoutManager of the recyclerview-v7 support library, which Maven Central
// does not serve. It is not the library's code: it holds only what the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Tells RecyclerView to lay its items out in a row (HORIZONTAL) or a column.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final int orientation;

    /**
     * Every caller passes reverseLayout false, so items always run from the start edge.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Ignores reverseLayout, which the library honours.
        this.orientation = orientation;
    }
}
