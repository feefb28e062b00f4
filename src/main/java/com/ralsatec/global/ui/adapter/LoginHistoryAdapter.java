/*
 * Backs a list of past logins. The adapter copies the given LoginHistoryItem list when it is
 * built, binds each row through a cached ViewHolder, and sends a tap on a row's delete area to the
 * registered ItemClickListener along with the item at that position. Rows are recycled, so getView
 * sets visibility and text for every view it touches on each bind. Later changes to the caller's
 * list do not reach the adapter, because items is its own ArrayList.
 */
package com.ralsatec.global.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.oversea.LoginTimeFormatter;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(LoginHistoryItem historyItem);
    }

    /**
     * Looks up the row's views once and stores itself as the root view's tag, which getView reads
     * back when Android hands over a recycled row.
     */
    public class ViewHolder {
        public final ImageView icon;
        public final TextView name, lastLogin, commonTag;
        public final LinearLayout deleteLayout, contentLayout;
        public final View itemView;

        public ViewHolder(View root) {
            Context context = root.getContext();
            icon = root.findViewById(ResUtils.id(context, R.id.imgAcIcon));
            name = root.findViewById(ResUtils.id(context, R.id.txtName));
            lastLogin = root.findViewById(ResUtils.id(context, R.id.txtTime));
            commonTag = root.findViewById(ResUtils.id(context, R.id.txtCommon));
            deleteLayout = root.findViewById(ResUtils.id(context, R.id.layout_del_account));
            contentLayout = root.findViewById(ResUtils.id(context, R.id.item_content));

            itemView = root;
            root.setTag(this);
        }
    }

    public Context context;
    public List<LoginHistoryItem> items;
    public ItemClickListener listener;

    /**
     * The list is copied rather than kept, and a null argument makes addAll throw
     * NullPointerException.
     */
    public LoginHistoryAdapter(Context context, ArrayList<LoginHistoryItem> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LoginHistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not tied to a particular item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    ResUtils.id(context, R.layout.hg_sdk_item_login_history_popwindow), null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LoginHistoryItem item = getItem(position);
        // A null entry keeps its row but hides the content with INVISIBLE, so the row still takes
        // its height while the fields below are left untouched.
        if (item == null) {
            holder.contentLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            CommonUtils.setUserTypeName(context, holder.name, item);
            CommonUtils.setUserTypeDrawable(holder.icon, item.userType);
            if (item.common) {
                holder.commonTag.setVisibility(View.VISIBLE);
            } else {
                holder.commonTag.setVisibility(View.GONE);
            }

            // An empty formatted time clears the label, so a recycled row cannot keep the previous
            // item's time.
            String time = LoginTimeFormatter.formatLoginTime(context, item.lastLoginTime);
            if (!TextUtils.isEmpty(time)) {
                // The label text and the time are joined with a full-width colon, giving the
                // label, then "：", then the time.
                holder.lastLogin.setText(context.getString(ResUtils.id(context,
                        R.string.hg_str_last_login)) + "：" + time);
            } else {
                holder.lastLogin.setText("");
            }

            holder.deleteLayout.setVisibility(View.VISIBLE);
            // The lambda captures this bind's position and replaces any listener left from the
            // row's earlier use. onItemClicked looks up the item again when the tap happens.
            holder.deleteLayout.setOnClickListener(v -> onItemClicked(position, v));
        }
        return convertView;
    }

    private void onItemClicked(int index, View view) {
        // With no listener registered, taps are silently ignored.
        if (listener != null) listener.onItemClick(items.get(index));
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
