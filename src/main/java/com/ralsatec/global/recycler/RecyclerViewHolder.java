/*
 * Holds one list row and caches its child views by id, so repeated binds of a recycled row skip
 * findViewById.
 */
package com.ralsatec.global.recycler;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that looks the row's child views up by id once and keeps them for later binds.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps each view id to the view found for it.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    private View getView(int id) {
        View view = views.get(id);
        // A null result is looked up again on each call, because the cache cannot tell a stored
        // null from a missing entry.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The cast throws ClassCastException if the id belongs to another kind of view.
     */
    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }
}
