/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView (Google's Maven repository is not served
 * here). Only the members the SDK calls: a scrolling list built from platform views that lays out
 * one row per adapter item, one under the other (the SDK asks for a vertical list only), and binds
 * the rows again when the adapter notifies a change.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every item gets its own row at once inside a ScrollView, unlike the real RecyclerView, which
 * creates and recycles views only for the visible part.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        holders.clear();
        rows.removeAllViews();
        refreshAll();
    }

    /**
     * The layout manager is ignored here; the real RecyclerView uses it to lay out and scroll its
     * children.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    /** Makes one row per item, keeping the rows made before, and binds each. */
    @SuppressWarnings("unchecked")
    void refreshAll() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            rows.removeViewAt(rows.getChildCount() - 1);
        }
        while (holders.size() < count) {
            // viewType is always 0 here, while the real RecyclerView passes the adapter's
            // getItemViewType for the position.
            ViewHolder created = adapter.onCreateViewHolder(rows, 0);
            holders.add(created);
            rows.addView(created.itemView);
        }
        for (int i = 0; i < count; i++) {
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }

    @SuppressWarnings("unchecked")
    void refreshItem(int position) {
        if (position < 0 || position >= holders.size()) {
            refreshAll();
            return;
        }
        adapter.onBindViewHolder(holders.get(position), position);
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.refreshAll();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.refreshItem(position);
            }
        }
    }
}
