/*
 * A plain untitled Dialog whose only content is a white ListView of PayChannel rows from
 * PayChannelDialogAdapter. A tap marks the row selected in the adapter, calls the listener with
 * the row's index in the list given to the constructor, then dismisses. A tap outside cancels with
 * no listener call.
 */
package com.ralsatec.global.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.ui.adapter.PayChannelDialogAdapter;

import java.util.List;

/**
 * Lets the user pick one channel of a grouped entry (for example the MyCard family). A tap reports
 * the position and closes the picker; closing it without a tap picks nothing.
 */
public class PayChannelPickerDialog extends Dialog {

    public interface OnChannelSelectListener {
        void onSelect(int pos);
    }

    public final ListView listView;
    public final PayChannelDialogAdapter adapter;
    /**
     * Optional: left null, taps still select and dismiss but report nothing. It can be set after
     * construction because the click handler reads it at tap time.
     */
    public OnChannelSelectListener onSelectListener;

    public PayChannelPickerDialog(Activity activity, List<PayChannel> channels) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adapter = new PayChannelDialogAdapter(activity, channels, 0);
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                if (onSelectListener != null) {
                    onSelectListener.onSelect(position);
                }
                dismiss();
            }
        });
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    public void setOnSelectListener(OnChannelSelectListener listener) {
        this.onSelectListener = listener;
    }
}
