/*
 * Lists PayChannel names in rounded rows for a dialog and marks one selected position. The
 * selected row gets a different name text colour and a different row stroke colour, the stroke
 * being set through the row's RoundViewDelegate. The channel list is kept by reference and may be
 * null, which gives a count of zero. setSelectedPosition redraws the list so the new selection
 * takes effect.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.view.round.RoundViewDelegate;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;

import java.util.List;

public class PayChannelDialogAdapter extends BaseAdapter {
    public Context context;
    public List<PayChannel> channels;
    public int style;
    /**
     * -1 means no selection. An index outside the list is stored as given and simply matches no
     * row.
     */
    public int selectedIndex = -1;

    public PayChannelDialogAdapter(Context context, List<PayChannel> channels, int style) {
        this.context = context;
        this.channels = channels;
        this.style = style;
    }

    /**
     * The value is not range-checked, and every call triggers a full redraw through
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        if (channels == null || position < 0 || position >= channels.size()) {
            return null;
        }
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With a null list the recycled view, which may be null, is returned unbound. getCount
        // reports 0 in that case.
        if (channels == null) return convertView;
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context,
                    ResUtils.id(context, R.layout.hg_sdk_layout_paylist_dialog_item), null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(ResUtils.id(context, R.id.root));
            holder.name = convertView.findViewById(ResUtils.id(context, R.id.name));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView receives positions below getCount, so getItem returns a channel here rather than
        // its null fallback.
        PayChannel channel = (PayChannel) getItem(position);

        // Unlike PayChannelAdapter, there is no fallback to the type's default name.
        holder.name.setText(channel.channelName);

        RoundViewDelegate delegate = holder.root.getDelegate();
        // Each branch sets both the text colour and the stroke colour, so a recycled row never
        // keeps the styling of the previously selected row.
        if (position == selectedIndex) {
            holder.name.setTextColor(Color.parseColor("#fff33a48"));
            delegate.setStrokeColor(Color.parseColor("#fff33a48"));
        } else {
            holder.name.setTextColor(Color.parseColor("#ff393d40"));
            delegate.setStrokeColor(Color.parseColor("#ffe3e3e3"));
        }

        return convertView;
    }

    public class ViewHolder {
        /**
         * The row root must be a RoundLinearLayout, because its delegate is what draws the stroke
         * colour set in getView.
         */
        public RoundLinearLayout root;
        public TextView name;
    }
}
