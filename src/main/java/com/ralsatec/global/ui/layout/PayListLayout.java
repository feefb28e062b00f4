/*
 * Shows the native grid of payment channels passed in as "channels" and tracks which leaf channel
 * the user will pay with. Picking a plain channel, or a tree node with no children, makes it
 * current and updates goods, amount and button text. A tree node with children opens a picker
 * dialog, and the picked entry becomes current. The commit button resolves the current channel and
 * orders it with PayOrderHelper, staying on this screen with a toast on -2. Back presses open the
 * cancel tip instead of leaving.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.view.dialog.PayChannelPickerDialog;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.third.pay.PayChannel;
import com.ralsatec.global.third.pay.PayChannelTree;
import com.ralsatec.global.third.pay.PayOrderHelper;
import com.ralsatec.global.third.pay.PayTypeHelper;
import com.ralsatec.global.ui.adapter.PayChannelAdapter;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付首页
 */
public class PayListLayout extends BaseLayout implements View.OnClickListener {
    public GridView gridView;
    public PayChannelAdapter adapter;
    public TextView commitButton;
    public TextView welcomeView;
    public TextView amountView;
    public TextView goodsView;
    public TextView emailView;
    /**
     * The leaf channel that submitPayment will order. Picking a tree with children does not clear
     * it, so the earlier choice stays until the picker returns.
     */
    public PayChannel selectedChannel;
    /**
     * Top-level entries as built by PayIndexLayout; some may be PayChannelTree nodes.
     */
    public List<PayChannel> payChannels;

    public PayListLayout(Activity activity) {
        super(activity);
        // Tracked in the constructor, before data and views are set up; g_p_view_end in showAfter
        // closes the pair.
        DataAnalyzeUtils.track(this.activity, "g_p_view_start");
    }

    @Override
    public int getContentViewId() {
        return R.layout.hg_sdk_layout_paylist;
    }

    @Override
    public void initData(Map<String, Object> map) {
        super.initData(map);
        // A missing parameter gives an empty list, so the grid is empty and the selectItem(0) call
        // below returns early.
        payChannels = getParam("channels", new ArrayList<PayChannel>());
    }

    @Override
    public void initView() {
        setTitle(DeviceInfo.getAppTitle(activity));
        commitButton = (TextView) findView(R.id.commit);
        welcomeView = (TextView) findView(R.id.welcome);
        amountView = (TextView) findView(R.id.amount);
        goodsView = (TextView) findView(R.id.goods);
        emailView = (TextView) findView(R.id.email);
        commitButton.setOnClickListener(this);
        Global global = Global.getInstance();
        String suid = global.getLoginResult().getSuid();
        welcomeView.setText(String.format(getString(R.string.hg_str_welcome_pay_center), suid));
        String email = global.getHelpEmail();
        emailView.setText(String.format(getString(R.string.hg_str_pay_email), email == null ? "" : email));
        // A null email was already formatted as "", and clearing the text here also hides the
        // label template when there is no address.
        if (TextUtils.isEmpty(email)) emailView.setText("");
        int style = DeviceInfo.getPayStyle(activity);
        gridView = (GridView) findView(R.id.gridview);
        adapter = new PayChannelAdapter(activity, payChannels, style);
        gridView.setAdapter(adapter);
        // Must run after the adapter is created because selectItem highlights through it. If the
        // first entry is a tree with children, the picker opens at once.
        selectItem(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
    }

    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.track(activity, "g_p_view_end");
    }

    @Override
    public boolean onBackPressed() {
        PayCancelTipDialog.showPayCancelTip(activity);
        // Returning true consumes the back press, so the user leaves only through the cancel tip.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = getViewId(v);
        if (id == R.id.commit) {
            submitPayment();
        }
    }

    //选择第几个
    public final void selectItem(final int selectIndex) {
        // Guards an empty or missing list, for example size 0 with index 0, before the adapter or
        // list is touched.
        if (payChannels == null || selectIndex >= payChannels.size()) {
            Logger.d("payChannels == null || pos > payChannels.size()");
            return;
        }
        adapter.setSelectedPosition(selectIndex);
        PayChannel channel = payChannels.get(selectIndex);
        if (channel instanceof PayChannelTree) {
            final PayChannelTree treeNode = (PayChannelTree) channel;
            final List<PayChannel> children = treeNode.getChildren();
            // A childless tree uses its own payChannel; if that is also null, only the grid
            // highlight changes.
            if (children == null || children.isEmpty()) {
                if (treeNode.getPayChannel() != null) {
                    selectedChannel = treeNode.getPayChannel();
                    showChannelInfo(treeNode.getPayChannel());
                }
                return;
            }
            showChannelPicker(children);
        } else {
            selectedChannel = channel;
            showChannelInfo(selectedChannel);
        }
    }

    /**
     * Returns true when there is a channel ready to order. When nothing is current, it falls back
     * to the adapter's selection and unwraps a tree to its own payChannel. A tree without one
     * clears the choice, opens the picker and returns false, so the next click orders the picked
     * channel.
     */
    public final boolean resolveSelectedChannel() {
        if (selectedChannel == null) {
            selectedChannel = adapter.getSelectedChannel();
            if (selectedChannel != null) {
                if (!(selectedChannel instanceof PayChannelTree)) {
                    return true;
                }
                PayChannelTree payChannelTree = (PayChannelTree) selectedChannel;
                if (payChannelTree.getPayChannel() != null) {
                    selectedChannel = payChannelTree.getPayChannel();
                    DataAnalyzeUtils.selectPayMethod(activity, null, orderInfo, selectedChannel.getType().getDefName());
                    return true;
                }
                selectedChannel = null;
                showChannelPicker(payChannelTree.getChildren());
            }
            return false;
        }
        return true;
    }

    public final void submitPayment() {
        DataAnalyzeUtils.track(activity, "g_p_click_pay");
        if (!resolveSelectedChannel()) {
            DataAnalyzeUtils.payError(activity, "g_p_check_pay_err", "curChannel is null");
            Logger.d("checkOrder failed");
            return;
        }
        // Loading is hidden in the callback for every result code, but only -2 adds a toast.
        showLoading();
        PayOrderHelper.tryOrder(activity, selectedChannel, orderInfo, new PayOrderHelper.OnOrderListener() {
            @Override
            public void onResult(int resultCode, String message) {
                hideLoading();
                if (resultCode == -2) {
                    showToast(message);
                }
            }
        });
    }

    public final void showChannelPicker(final List<PayChannel> channels) {
        PayChannelPickerDialog pickerDialog = new PayChannelPickerDialog(activity, channels);
        pickerDialog.setOnSelectListener(new PayChannelPickerDialog.OnChannelSelectListener() {
            @Override
            public void onSelect(int pos) {
                // pos indexes the list handed to this dialog, not the grid's payChannels.
                selectedChannel = channels.get(pos);
                showChannelInfo(channels.get(pos));
                DataAnalyzeUtils.selectPayMethod(activity, null, orderInfo, selectedChannel.getType().getDefName());
            }
        });
        pickerDialog.show();
    }

    public final void showChannelInfo(PayChannel channel) {
        if (channel == null) {
            return;
        }
        // The amount is the currency name, a space, then the price; the button shows the channel
        // name, two spaces, then that amount.
        String amountText = PayTypeHelper.getCurrencyName(channel.currency) + " " + channel.price;
        goodsView.setText(channel.propName);
        amountView.setText(amountText);
        commitButton.setText(channel.channelName + "  " + amountText);
        DataAnalyzeUtils.selectPayMethod(activity, null, orderInfo, channel.getType().getDefName());
    }

}
