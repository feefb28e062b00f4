/*
 * Turns a list of PayChannel entries into rows that each show an icon, a name, dividers and a
 * checked or unchecked mark, with at most one selected position. The list is kept by reference and
 * may be null, which yields a count of zero. setSelectedPosition stores any index and redraws the
 * list. getValidSelectedPosition and getSelectedChannel then treat an out-of-range index as no
 * selection. A style of 2 switches the divider rules to a two-column grid.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayTypeHelper;
import com.ralsatec.global.utils.ResUtils;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {
    public Context context;
    public List<PayChannel> channels;
    public int style;
    /**
     * -1 means no selection. A row shows the checked icon only when its position equals this
     * value.
     */
    public int selectedIndex = -1;

    public PayChannelAdapter(Context context, List<PayChannel> channels, int style) {
        this.context = context;
        this.channels = channels;
        this.style = style;
    }

    /**
     * No range check is made here. For example, setting 5 with 3 channels marks no row, and
     * getSelectedChannel returns null.
     */
    public void setSelectedPosition(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 for a negative index, a null list or an index at or past the end; otherwise it
     * returns the stored index.
     */
    public final int getValidSelectedPosition() {
        if (selectedIndex < 0 || channels == null
                || selectedIndex >= channels.size()) {
            return -1;
        }
        return selectedIndex;
    }

    public PayChannel getSelectedChannel() {
        int selectedPosition = getValidSelectedPosition();
        // Relies on the -1 sentinel from getValidSelectedPosition, so channels.get is only called
        // with a valid index.
        return selectedPosition != -1 ? channels.get(selectedPosition) : null;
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
                    ResUtils.id(context, R.layout.hg_sdk_layout_paylist_item), null);
            holder = new ViewHolder();
            holder.logo = convertView.findViewById(ResUtils.id(context, R.id.logo));
            holder.name = convertView.findViewById(ResUtils.id(context, R.id.name));
            holder.check = convertView.findViewById(ResUtils.id(context, R.id.check));
            holder.horizontalDivider = convertView.findViewById(ResUtils.id(context, R.id.horizontalDivider));
            holder.verticalDivider = convertView.findViewById(ResUtils.id(context, R.id.verticalDivider));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayChannel channel = channels.get(position);

        // The logo resource is chosen from the channel's type through PayTypeHelper, then resolved
        // by ResUtils.
        holder.logo.setBackgroundResource(ResUtils.id(context, PayTypeHelper.getPayTypeIcon(channel.getType())));

        // An empty or null channelName falls back to the type's default name.
        if (!TextUtils.isEmpty(channel.channelName)) {
            holder.name.setText(channel.channelName);
        } else {
            holder.name.setText(channel.getType().getDefName());
        }

        // style 2 lays the channels out in two columns
        if (style == 2) {
            // With an even count the last two positions form the bottom row, so only they hide the
            // horizontal divider. For example, with 6 items positions 0–3 show it, while 4 and 5
            // do not.
            if (getCount() % 2 == 0) {
                if (position < getCount() - 2) {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.horizontalDivider.setVisibility(View.GONE);
                }
            } else {
                // With an odd count only the last position hides it. For example, with 5 items the
                // rows are (0,1), (2,3), (4), so positions 0–3 show the divider and 4 does not.
                if (position < getCount() - 1) {
                    holder.horizontalDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.horizontalDivider.setVisibility(View.GONE);
                }
            }
        } else {
            // In a single column every row except the last gets a divider beneath it.
            if (position < getCount() - 1) {
                holder.horizontalDivider.setVisibility(View.VISIBLE);
            } else {
                holder.horizontalDivider.setVisibility(View.GONE);
            }
        }

        // Even positions sit in the left column of the two-column layout, so they get the vertical
        // divider. Position 4 in a 5-item list gets it too, even though it has no right-hand
        // neighbour.
        if (style == 2 && (position % 2 == 0)) {
            holder.verticalDivider.setVisibility(View.VISIBLE);
        } else {
            holder.verticalDivider.setVisibility(View.GONE);
        }

        // Both branches set a drawable, so a recycled row never keeps the previous row's check
        // state.
        if (position == selectedIndex) {
            holder.check.setBackgroundResource(ResUtils.id(context, R.drawable.hg_sdk_icon_pay_check));
        } else {
            holder.check.setBackgroundResource(ResUtils.id(context, R.drawable.hg_sdk_icon_pay_uncheck));
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView logo;
        public TextView name;
        public ImageView check;
        public TextView horizontalDivider;
        public TextView verticalDivider;
    }
}
