/*
 * Generic RecyclerView adapter: subclasses give a row layout id per view type and bind each row.
 * onCreateViewHolder inflates the layout into a RecyclerViewHolder, and onBindViewHolder passes
 * that holder, the position and the list item to bindItem. The list is shared by reference, not
 * copied.
 */
package com.ralsatec.global.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter that inflates one row layout per item and hands each row to bindItem together
 * with its item. The list is read as it is at each refresh, so callers change it and notify.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context context;
    /**
     * The caller's own list, held by reference; changes to it show after the adapter is notified.
     */
    protected List<T> list;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindItem(RecyclerViewHolder holder, int position, T item);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // A null list never reaches this point, because getItemCount returns 0 for it.
        bindItem(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
