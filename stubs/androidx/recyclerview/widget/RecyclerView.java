/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView (Google's Maven repository is not served
 * here). Only the members the SDK calls: a scrolling list built from platform views that lays out
 * one row per adapter item, in the layout manager's orientation, and binds the rows again when the
 * adapter notifies a change.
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

    public void setLayoutManager(LayoutManager layoutManager) {
        rows.setOrientation(layoutManager.orientation == LinearLayoutManager.HORIZONTAL
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /** Makes one row per item: holders are kept while the item's view type stays the same. */
    @SuppressWarnings("unchecked")
    void refreshAll() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            rows.removeViewAt(rows.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            int viewType = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.itemViewType != viewType) {
                ViewHolder created = adapter.onCreateViewHolder(rows, viewType);
                created.itemViewType = viewType;
                if (holder == null) {
                    holders.add(created);
                    rows.addView(created.itemView);
                } else {
                    holders.set(i, created);
                    rows.removeViewAt(i);
                    rows.addView(created.itemView, i);
                }
                holder = created;
            }
            adapter.onBindViewHolder(holder, i);
        }
    }

    @SuppressWarnings("unchecked")
    void refreshItem(int position) {
        if (position < 0 || position >= holders.size() || adapter.getItemViewType(position) != holders.get(position).itemViewType) {
            refreshAll();
            return;
        }
        adapter.onBindViewHolder(holders.get(position), position);
    }

    public abstract static class LayoutManager {
        int orientation = LinearLayoutManager.VERTICAL;
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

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

        public int getItemViewType(int position) {
            return 0;
        }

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
