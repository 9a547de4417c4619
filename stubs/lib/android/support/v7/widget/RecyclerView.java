// Stand-in for RecyclerView of the recyclerview-v7 support library, which Maven Central does not
// serve. It is not the library's code: it holds only what the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Shows every item of its adapter in a row (horizontal layout manager) or a column (vertical),
 * inside a scroller. The items are made and bound when the view is next measured, so an adapter
 * can read the view's measured width while it makes them. Views are not recycled.
 */
public class RecyclerView extends FrameLayout {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    private LayoutManager layoutManager;
    private Adapter<?> adapter;
    private boolean itemsStale;
    private FrameLayout scroller;
    private LinearLayout items;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        itemsStale = true;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        itemsStale = true;
        requestLayout();
    }

    /**
     * Every item is laid out at once here, so a fixed size changes nothing.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void smoothScrollToPosition(int position) {
        if (items == null || position < 0 || position >= items.getChildCount()) {
            return;
        }
        View item = items.getChildAt(position);
        if (scroller instanceof HorizontalScrollView) {
            ((HorizontalScrollView) scroller).smoothScrollTo(item.getLeft(), 0);
        } else {
            ((ScrollView) scroller).smoothScrollTo(0, item.getTop());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items are made only after setAdapter or setLayoutManager; the library also rebinds on
        // adapter changes and as items scroll into view.
        if (itemsStale) {
            itemsStale = false;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            makeItems();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void makeItems() {
        removeAllViews();
        scroller = null;
        items = null;
        // Any other layout manager shows nothing.
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        int orientation = ((LinearLayoutManager) layoutManager).orientation;
        scroller = orientation == HORIZONTAL ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        items = new LinearLayout(getContext());
        items.setOrientation(orientation);
        scroller.addView(items);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int position = 0; position < adapter.getItemCount(); position++) {
            items.addView(makeItem(adapter, position));
        }
    }

    private <VH extends ViewHolder> View makeItem(Adapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
