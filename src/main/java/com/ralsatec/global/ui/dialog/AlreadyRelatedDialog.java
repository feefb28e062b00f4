/*
 * Shows the signed-in account's UID and a list of login channels with their bind state, and lets
 * the user bind or unbind a channel, change the SUID password, switch account or open account
 * deletion. setupViews builds the rows from Global feature flags through loadRelatedItems. Once
 * the dialog is shown, queryBindInfo fetches the server state and rewrites every row through
 * updateChannelItem. Tapping a row's action sets bindMode and opens a sub-dialog or starts a
 * third-party login. The OnLoginListener callbacks then call bindThird or unbindThird, depending
 * on bindMode, while pendingThirdLogin and hideLoadingRunnable clear the loading overlay if the
 * user comes back without any callback.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.LoginHistoryItem;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.constants.SdkKeys;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.AccountBindInfo;
import com.ralsatec.global.domain.UserInfo2;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.helper.dialog.model.RelationItem;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.httplibrary.HttpCallback;
import com.ralsatec.global.manager.AccountLoginManager;
import com.ralsatec.global.recycler.BaseRecyclerAdapter;
import com.ralsatec.global.recycler.RecyclerViewHolder;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.email.EmailSendVerifyCodeDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.LoginHistoryUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResourceUtils;
import com.ralsatec.global.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own OnLoginListener, so every third-party login it starts reports back here;
 * bindMode tells those callbacks whether the login belongs to a bind or an unbind.
 */
public class AlreadyRelatedDialog extends BaseDialog implements OnLoginListener {
    private static final String TAG = "AlreadyRelatedDialog";

    /**
     * Assigned in setupViews; onClick tells clicks apart by comparing the clicked view against
     * these references.
     */
    public ImageView closeView, copyUidButton;
    public TextView uidView, switchAccountView, deleteAccountView;
    /**
     * startBind and startUnbind set this before they branch; onLoginSucceed does nothing when it
     * holds a value other than 0 or 1.
     */
    public int bindMode = 0; // 0绑定，1解绑
    /**
     * setParams sets this to -1 when no "type" is passed, so the switch-account button then opens
     * LoginHistoryDialog.
     */
    public int dialogType; // Tham số "type" của hộp thoại, 1: chuyển tài khoản qua HgActivity

    /**
     * The adapter shares this list instance, so loadRelatedItems and the setters take effect once
     * the adapter is notified; row order is the order loadRelatedItems adds them.
     */
    public List<RelationItem> relatedItems = new ArrayList<>(); // Danh sách các mục liên kết
    public BaseRecyclerAdapter<RelationItem> relatedAdapter; // Adapter cho danh sách liên kết

    /**
     * queryBindInfo fills this; until that answer arrives the value is not "1", so startBind
     * refuses mail binding.
     */
    public String bindReason = ""; // Lý do khi không thể liên kết hộp thư ("1" là được phép)

    /**
     * Set when control leaves this dialog for an external login or a code-verification dialog;
     * onResume uses it to detect a return that brought no login callback.
     */
    public boolean pendingThirdLogin = false; // Cờ cho biết có một cuộc đăng nhập của bên thứ ba đang chờ xử lý hay không

    /**
     * Posted by onResume and removed by every login callback. onLoginSucceed removes it so the
     * overlay stays up while its bind or unbind request runs.
     */
    public Runnable hideLoadingRunnable = this::hideLoading;

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_already_relate; // Layout tài nguyên
    }

    /**
     * The adapter is built here over relatedItems, before any rows exist; setupViews fills the
     * list and attaches the adapter.
     */
    public AlreadyRelatedDialog(Activity activity) {
        super(activity);
        // Khởi tạo Adapter
        relatedAdapter = new BaseRecyclerAdapter<RelationItem>(this.activity, relatedItems) {
            @Override
            public int getItemLayoutId(int viewType) {
                return ResourceUtils.getLayout(this.context, "hg_sdk_dialog_already_relate_item"); // Layout tài nguyên của mục liên kết
            }

            @Override
            public void bindItem(RecyclerViewHolder viewHolder, int position, final RelationItem item) {
                viewHolder.getImageView(ResourceUtils.getId(this.context, "iv")).setImageResource(item.getIcon()); // Icon mục liên kết
                viewHolder.getTextView(ResourceUtils.getId(this.context, "tv_name")).setText(item.getName()); // Tên mục liên kết

                viewHolder.getImageView(ResourceUtils.getId(this.context, "iv_current")).setVisibility(item.isCurrent() ? View.VISIBLE : View.GONE); // Nhãn "Đang đăng nhập"

                TextView toRelationView = viewHolder.getTextView(ResourceUtils.getId(this.context, "tv_to_relation"));
                // A state of -1 is only set by resetChannelItem after a failed or cancelled bind,
                // and 1 means bound; any other value shows the "go to bind" text.
                if (item.getBindState() == -1) {
                    toRelationView.setText(ErrorMessage.BIND_FAILED.getMessage(this.context));
                    toRelationView.setTextColor(this.context.getResources().getColor(ResourceUtils.getColor(this.context, "hg_sdk_bind_failed_text_color")));
                } else {
                    if (item.getBindState() == 1) {
                        toRelationView.setText(item.getStateText());
                        toRelationView.setTextColor(this.context.getResources().getColor(ResourceUtils.getColor(this.context, "hg_sdk_has_bind_text_color")));
                    } else {
                        toRelationView.setText(getStringById(R.string.hg_sdk_go_to_bind));
                        toRelationView.setTextColor(this.context.getResources().getColor(ResourceUtils.getColor(this.context, "hg_sdk_not_bind_text_color")));
                    }
                }
                // Nothing happens unless the row is clickable. queryBindInfo and updateChannelItem
                // set this, and a bound row that is the current login, or that sits in a build
                // with unbind disabled, is not marked clickable there.
                toRelationView.setOnClickListener(v -> {
                    if (item.isClickable()) {
                        // The SUID row goes to startBind whatever its state; startBind opens
                        // AccountBindDialog, which covers both setting and changing the password.
                        if (item.getType() == AccountLoginManager.LOGIN_TYPE_SUID) { // Thay đổi mật khẩu SUID
                            startBind(item.getType());
                        } else {
                            // A bound row with unbind disabled ignores the tap. The mail row in
                            // state 1 goes to startUnbind, which opens the mail dialog with the
                            // current address.
                            if (item.getBindState() == 1) { // Đã liên kết
                                if (Global.getInstance().isEnableUnbind()) {
                                    startUnbind(item.getType()); // Bắt đầu hủy liên kết
                                }
                            } else {  // không liên kết，liên kết
                                startBind(item.getType()); // Bắt đầu liên kết
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public void setParams(Map<String, Object> map) {
        super.setParams(map);
        // getParamOrDefault returns -1 when the map has no "type" entry.
        this.dialogType = getParamOrDefault("type", -1);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        // With no login result the query is skipped, and the rows keep the state that
        // loadRelatedItems gave them.
        if (Global.getInstance().getLoginResult() != null) {
            queryBindInfo(Global.getInstance().getLoginResult().getAccessToken()); // Truy vấn thông tin liên kết
        }
    }

    // Truy vấn trạng thái liên kết
    public final void queryBindInfo(String accessToken) {
        // Both callbacks dismiss this overlay, so a failed query does not leave it on screen.
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        HttpClient.request(this.activity, ServerRegistry.ApiEndpoint.QUERY_BIND.getFullUrl(), params, new HttpCallback<AccountBindInfo>() {
            @Override
            public AccountBindInfo getResponseResultObject() {
                return new AccountBindInfo();
            }

            @Override
            public void onSuccess(AccountBindInfo data, boolean warning) {
                dismissLoading();

                // The login result is read again in the callback, so the code expects it to still
                // be set when the answer arrives.
                String suid = Global.getInstance().getLoginResult().getSuid();
                uidView.setText("UID : " + suid);
                // "Xóa tài khoản" chỉ khả dụng khi có cấu hình URL đăng xuất
                if (!TextUtils.isEmpty(Global.getInstance().getLogoutUrl())) {
                    deleteAccountView.setVisibility(View.VISIBLE);
                }

                // Each channel counts as bound only when its flag is exactly 1. Channels whose row
                // was not added are skipped inside updateChannelItem, because findItem returns
                // null for them.
                bindReason = data.getMailChangeBind(); // Lý do khi không thể liên kết hộp thư
                updateChannelItem(ThirdChannel.GOOGLE.getValueInt(), data.getGoogleBind() == 1, data.getGoogleNickName(), getStringById(R.string.hg_str_google)); // Google
                updateChannelItem(ThirdChannel.PLAY_GAME.getValueInt(), data.getGooglePlayBind() == 1, data.getGooglePlayNickName(), getStringById(R.string.hg_str_play_game)); // Play Games
                updateChannelItem(ThirdChannel.FB.getValueInt(), data.getFbBind() == 1, data.getFbNickName(), getStringById(R.string.hg_str_facebook)); // Facebook
                updateChannelItem(ThirdChannel.TWITTER.getValueInt(), data.getTwitterBind() == 1, data.getTwitterNickName(), getStringById(R.string.hg_str_twitter)); // Twitter
                updateChannelItem(ThirdChannel.LINE.getValueInt(), data.getLineBind() == 1, data.getLineNickName(), getStringById(R.string.hg_str_line)); // LINE
                updateChannelItem(ThirdChannel.HMS_LOGIN.getValueInt(), data.getHuaweiBind() == 1, data.getHuaweiNickName(), getStringById(R.string.hg_str_hms)); // HMS
                updateChannelItem(ThirdChannel.OPPO_LOGIN.getValueInt(), data.getOppoBind() == 1, data.getOppoNickName(), getStringById(R.string.hg_str_oppo)); // OPPO
                updateChannelItem(ThirdChannel.GAMEWITH.getValueInt(), data.getGameWithBind() == 1, data.getGameWithNickName(), getStringById(R.string.hg_str_gamewith)); // Game With
                updateChannelItem(ThirdChannel.EMAIL_LOGIN.getValueInt(), data.getEmailBind() == 1, data.getEmailNickName(), getStringById(R.string.hg_str_email)); // Email đăng nhập

                // Email / Mail
                RelationItem emailItem = findItem(-100);
                if (emailItem != null) {
                    emailItem.setClickable(true);
                    if (data.getMailBind() == 1) {
                        emailItem.setName(data.getMailNickName());
                        emailItem.setBindState(1);
                        emailItem.setStateText(getStringById(R.string.ht_str_change_bound));
                    } else {
                        emailItem.setName(getStringById(R.string.hg_str_mail));
                        emailItem.setBindState(0);
                    }
                }
                // SUID
                RelationItem suidItem = findItem(AccountLoginManager.LOGIN_TYPE_SUID);
                if (suidItem != null) {
                    suidItem.setClickable(true);
                    if (Global.getInstance().getLoginResult().getPwdStatus() == 1) {
                        suidItem.setName(suid);
                        suidItem.setStateText(getStringById(R.string.hg_str_suid_modify_psd));
                        suidItem.setBindState(1);
                    } else {
                        suidItem.setName(getStringById(R.string.hg_str_relation_suid_login));
                        suidItem.setStateText(getStringById(R.string.hg_sdk_account_center_set_pwd));
                        suidItem.setBindState(0);
                    }
                }

                // A full refresh is used because any number of rows may have changed.
                relatedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure only removes the overlay; the rows keep their earlier state and no
                // message is shown.
                dismissLoading();
            }
        });
    }

    /**
     * Linear search that returns the first row of that type, or null when loadRelatedItems did not
     * add such a row.
     */
    public final RelationItem findItem(int channelValue) {
        for (RelationItem item : relatedItems) {
            if (item.getType() == channelValue) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads the most recent login-history entry on each call; updateChannelItem uses its loginType
     * to mark the channel of the current session.
     */
    public final LoginHistoryItem getUserInfo() {
        return LoginHistoryUtils.getLastLoginUser(activity);
    }

    /**
     * Maps a row type back to its ThirdChannel constant by value, or returns null when no constant
     * matches, as for the mail row's -100.
     */
    public final ThirdChannel findChannel(int channelValue) {
        for (ThirdChannel channel : ThirdChannel.values()) {
            if (channel.getValueInt() == channelValue) {
                return channel;
            }
        }
        return null;
    }

    // Tải các mục đã liên kết
    public final void loadRelatedItems() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        relatedItems.clear();

        // Every row object is built, but only those that pass the checks below are added.
        // Third-party rows need both the Global flag and isSupport(), while the mail and SUID rows
        // need only their flag.
        RelationItem emailItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_email_login"), ThirdChannel.EMAIL_LOGIN.getTag(), ThirdChannel.EMAIL_LOGIN.getValueInt()); // Email đăng nhập
        RelationItem mailItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_mail"), ResourceUtils.getString(activity, "hg_str_mail"), -100); // Hộp thư
        RelationItem googleItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_google"), ThirdChannel.GOOGLE.getTag(), ThirdChannel.GOOGLE.getValueInt()); // Google
        RelationItem playGameItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_play_game"), ThirdChannel.PLAY_GAME.getTag(), ThirdChannel.PLAY_GAME.getValueInt()); // Play Games
        RelationItem facebookItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_facebook"), ThirdChannel.FB.getTag(), ThirdChannel.FB.getValueInt()); // Facebook
        RelationItem twitterItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_twitter"), ThirdChannel.TWITTER.getTag(), ThirdChannel.TWITTER.getValueInt()); // Twitter
        RelationItem suidItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_suid"), ResourceUtils.getString(activity, "hg_str_relation_suid_login"), AccountLoginManager.LOGIN_TYPE_SUID); // SUID
        RelationItem lineItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_line"), ThirdChannel.LINE.getTag(), ThirdChannel.LINE.getValueInt()); // LINE
        RelationItem hmsItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_login_hms"), ThirdChannel.HMS_LOGIN.getTag(), ThirdChannel.HMS_LOGIN.getValueInt()); // HMS
        RelationItem oppoItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_login_oppo"), ThirdChannel.OPPO_LOGIN.getTag(), ThirdChannel.OPPO_LOGIN.getValueInt()); // OPPO
        RelationItem gamewithItem = new RelationItem(ResourceUtils.getDrawable(activity, "hg_sdk_icon_gamewith"), ThirdChannel.GAMEWITH.getTag(), ThirdChannel.GAMEWITH.getValueInt()); // Game With

        if (Global.getInstance().isShowEmailLogin() && ThirdChannel.EMAIL_LOGIN.isSupport()) {
            relatedItems.add(emailItem);
        }
        if (Global.getInstance().isShowMailBindCenter()) {
            relatedItems.add(mailItem);
        }
        if (Global.getInstance().isShowGp() && ThirdChannel.GOOGLE.isSupport()) {
            relatedItems.add(googleItem);
        }
        if (Global.getInstance().isShowPlayGame() && ThirdChannel.PLAY_GAME.isSupport()) {
            relatedItems.add(playGameItem);
        }
        if (Global.getInstance().isShowFb() && ThirdChannel.FB.isSupport()) {
            relatedItems.add(facebookItem);
        }
        if (Global.getInstance().isShowTwitter() && ThirdChannel.TWITTER.isSupport()) {
            relatedItems.add(twitterItem);
        }
        if (Global.getInstance().isShowUname()) {
            relatedItems.add(suidItem);
        }
        if (Global.getInstance().isShowLine() && ThirdChannel.LINE.isSupport()) {
            relatedItems.add(lineItem);
        }
        if (Global.getInstance().isShowHmsLogin() && ThirdChannel.HMS_LOGIN.isSupport()) {
            relatedItems.add(hmsItem);
        }
        if (Global.getInstance().isShowOPPOLogin() && ThirdChannel.OPPO_LOGIN.isSupport()) {
            relatedItems.add(oppoItem);
        }
        if (Global.getInstance().isShowGameWith() && ThirdChannel.GAMEWITH.isSupport()) {
            relatedItems.add(gamewithItem);
        }
    }

    // Cập nhật mục kênh
    public final void updateChannelItem(int channelValue, boolean isBound, String nickName, String defaultName) {
        // For example, a bound channel whose type equals the last login's loginType is marked
        // current and not made clickable. Bound elsewhere with unbind enabled, it shows "unbind"
        // and becomes clickable. Not bound, it gets the default name, state 0 and a click handler.
        RelationItem item = findItem(channelValue);
        LoginHistoryItem userInfo = getUserInfo();
        if (isBound) {
            // This runs for any bound channel, even one that has no row in the list.
            CommonUtils.setHideTourist(); // Ẩn chế độ khách
            if (item != null) {
                item.setName(nickName);
                item.setBindState(1);
                if (userInfo != null && userInfo.loginType == channelValue) {
                    item.setCurrent(true);
                    item.setStateText(getStringById(R.string.hg_sdk_current_login)); // Phiên hiện tại
                } else {
                    if (Global.getInstance().isEnableUnbind()) {
                        item.setStateText(getStringById(R.string.hg_str_unbind)); // Hủy liên kết
                        item.setClickable(true);
                    } else {
                        item.setStateText(getStringById(R.string.hg_sdk_has_binded)); // Đã liên kết
                    }
                }
            }
        } else {
            if (item != null) {
                item.setName(defaultName);
                item.setClickable(true);
                item.setBindState(0);
            }
        }
    }

    // Bắt đầu liên kết
    public final void startBind(int channelValue) { // Bắt đầu liên kết
        // Set before any branch, so a later login callback is handled as a bind even when the flow
        // started in a sub-dialog.
        bindMode = 0;
        if (channelValue == -100) { // Hộp thư
            // The tourist check compares the session's user type with the tourist channel value;
            // tourists get a toast and no dialog.
            if (Global.getInstance().getLoginResult().getUserType() == ThirdChannel.TOURIST.getValueInt()) { // Khách
                Log.i(TAG, "tourists can not bind mail.");
                CommonUtils.showToast(this.activity, ErrorMessage.TOURISTS_BIND_FAILED.getMessage(this.activity), Toast.LENGTH_SHORT); // Khách không thể liên kết Mail
                return;
            }
            // Any value other than "1" is shown to the user as the toast text.
            if (!bindReason.equals("1")) {
                Log.i(TAG, "reason:" + bindReason);
                CommonUtils.showToast(this.activity, bindReason, Toast.LENGTH_SHORT); // Không hỗ trợ liên kết Mail
                return;
            }
            Log.i(TAG, "start to bind mail.");
            DialogLauncher.show(this.activity, EmailBindDialog.class, DialogLauncher.newParams().with("key_overlay", true).with(SdkKeys.forceBindKey, false));
            return;
        }
        if (channelValue == ThirdChannel.EMAIL_LOGIN.getValueInt()) { // Đăng nhập Email
            pendingThirdLogin = true;
            showLoading();
            // The email-login channel binds through a verification-code dialog with func_type 2,
            // and this dialog is its bind listener. The loading overlay and pendingThirdLogin are
            // set so that onResume can clear the overlay if no callback arrives.
            DialogLauncher.showWithFlag(this.activity, EmailSendVerifyCodeDialog.class, DialogLauncher.newParams().with("key_overlay", true).with("bind_listener", this).with("func_type", 2), false);
            return;
        }
        // SUID opens AccountBindDialog with this dialog's own parameters, without a loading
        // overlay or the pending flag.
        if (channelValue == AccountLoginManager.LOGIN_TYPE_SUID) {
            DialogLauncher.show(this.activity, AccountBindDialog.class, getParamsMap().with("key_overlay", true));
            return;
        }
        // The other channels run a third-party login; its result reaches onLoginSucceed,
        // onLoginFailed or onLoginCancel. When findChannel returns null, no login is started.
        pendingThirdLogin = true;
        showLoading();
        ThirdChannel channel = findChannel(channelValue);
        if (channel != null) {
            ThirdController.loginThird(getActivity(), channel, this);
        }
    }

    // Bắt đầu hủy liên kết
    public final void startUnbind(int channelValue) { // Bắt đầu hủy liên kết
        // Unbinding a third-party channel also needs a fresh login with that channel, because
        // unbindThird sends its token to the server.
        bindMode = 1;
        if (channelValue == -100) { // Hộp thư
            // The bound mail row reads "change": the mail dialog unbinds the shown address first.
            DialogLauncher.show(this.activity, EmailBindDialog.class, DialogLauncher.newParams().with("key_overlay", true).with(SdkKeys.forceBindKey, false).with(SdkKeys.mailAddressKey, findItem(-100).getName()));
        } else if (channelValue == AccountLoginManager.LOGIN_TYPE_SUID) { // Thay đổi mật khẩu SUID
            // The SUID row leads to the same AccountBindDialog whether it is bound or not.
            DialogLauncher.show(this.activity, AccountBindDialog.class, getParamsMap().with("key_overlay", true));
        } else {
            if (channelValue == ThirdChannel.EMAIL_LOGIN.getValueInt()) {
                pendingThirdLogin = true;
                showLoading();
                // The unbind variant uses func_type 3 and registers this dialog as
                // unbind_listener.
                DialogLauncher.showWithFlag(this.activity, EmailSendVerifyCodeDialog.class, DialogLauncher.newParams().with("key_overlay", true).with("unbind_listener", this).with("func_type", 3), false);
                return;
            }
            // Same login flow as in startBind, but bindMode is 1, so onLoginSucceed sends the
            // result to unbindThird.
            pendingThirdLogin = true;
            showLoading();
            ThirdChannel channel = findChannel(channelValue);
            if (channel != null) {
                ThirdController.loginThird(getActivity(), channel, this);
            }
        }
    }

    // Hủy liên kết của bên thứ ba
    public final void unbindThird(final ThirdChannel channel, String accessToken, final LoginResult loginResult) {
        // The login result's extra map is sent as one JSON string; an entry that JSONObject
        // rejects is logged and left out.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> params = new HashMap<>();
        // userType is the channel value, accessToken is the SDK session token, and cToken and cUid
        // come from the fresh third-party login.
        params.put("userType", channel.getValueInt());
        params.put("accessToken", accessToken);
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", json.toString());
        HttpClient.request(this.activity, ServerRegistry.ApiEndpoint.THIRD_UNBIND.getFullUrl(), params, new HttpCallback<UserInfo2>() {
            @Override
            public UserInfo2 getResponseResultObject() {
                return new UserInfo2();
            }

            @Override
            public void onSuccess(UserInfo2 data, boolean warning) {
                // A refusal comes back as a non-zero code in a normal answer.
                if (data.getCode() != 0) {
                    onFailure(data.getCode(), data.getMsg());
                    return;
                }
                // On success the rows are rebuilt through queryBindInfo, which shows its own
                // loading overlay again.
                dismissLoading();
                showToast(getStringById(R.string.hg_str_unbind_success)); // Hủy liên kết thành công
                queryBindInfo(Global.getInstance().getLoginResult().getAccessToken()); // Truy vấn thông tin liên kết
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed unbind shows the message but does not change the row's state.
                dismissLoading();
                showToast(msg);
            }
        });
    }

    // Liên kết của bên thứ ba
    public final void bindThird(final ThirdChannel channel, final String accessToken, final LoginResult result) {
        // The request has the same shape as in unbindThird but goes to the bind endpoint.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : result.getExtra().entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userType", channel.getValueInt());
        params.put("accessToken", accessToken);
        params.put("cToken", result.getAccessToken());
        params.put("cUid", result.getOpenId());
        params.put("extra", json.toString());
        HttpClient.request(this.activity, ServerRegistry.ApiEndpoint.THIRD_BIND.getFullUrl(), params, new HttpCallback<UserInfo2>() {
            @Override
            public UserInfo2 getResponseResultObject() {
                return new UserInfo2();
            }

            @Override
            public void onSuccess(UserInfo2 data, boolean warning) {
                if (data.getCode() != 0) {
                    onFailure(data.getCode(), data.getMsg());
                    return;
                }
                // On success the session login result is replaced with the server answer and the
                // extra JSON, and the config cached for the game id is cleared. A tip dialog is
                // then shown, tourist data is hidden and its cache removed for the returned suid,
                // and code 0 is saved. The rows are not re-queried here.
                CommonUtils.emailSpecial(channel, data, result);
                data.setLoginResult(result);
                Global.getInstance().updateLoginResult(data, json.toString());
                dismissLoading();
                ConfigUtil.clear(activity, Global.getInstance().getGameId());
                DialogLauncher.showWithFlag(activity, RelationTipDialog.class, getParamsMap().with("key_overlay", true), true);
                // Thiết lập cờ ẩn
                CommonUtils.setHideTourist();
                // Xóa bộ nhớ cache của khách
                CommonUtils.removeTouristCacheAfterBind(activity, data.getSuid());

                // Lưu kết quả liên kết
                Global.getInstance().saveBindResult(0, data.getMsg(), channel.getValueInt());
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the row goes to state -1 and shows the failed text, and a failure
                // dialog shows the server message. This class saves 0 for a bind success, -1 for a
                // cancel and -2 for a failure.
                dismissLoading();
                resetChannelItem(channel); // Đặt lại trạng thái liên kết
                DialogLauncher.show(activity, RelationFailedDialog.class, getParamsMap().with("key_overlay", true).with("error_msg", message));

                // Lưu kết quả liên kết
                Global.getInstance().saveBindResult(-2, message, channel.getValueInt());
            }
        });
    }

    // Đặt lại trạng thái liên kết
    public final void resetChannelItem(ThirdChannel channel) {
        // Sets state -1 so bindItem shows the failed text, then notifies only the positions of
        // that channel instead of redrawing the whole list. The row is expected to exist, because
        // the flow started from it.
        findItem(channel.getValueInt()).setBindState(-1);
        for (int i = 0; i < relatedItems.size(); i++) {
            if (relatedItems.get(i).getType() == channel.getValueInt()) {
                relatedAdapter.notifyItemChanged(i); // Thông báo thay đổi mục
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.d("onActivityResult..requestCode:" + requestCode);
        if (requestCode == 567890 && resultCode == Activity.RESULT_OK) { // Xóa tài khoản thành công
            DialogLauncher.closeAll(this.activity);
        }
    }

    @Override // BaseDialog
    public void setupViews() {
        closeView = findTaggedView(R.id.img_close);
        closeView.setOnClickListener(this);
        copyUidButton = findTaggedView(R.id.img_uid_copy);
        copyUidButton.setOnClickListener(this);

        uidView = findTaggedView(R.id.txt_uid);
        switchAccountView = findTaggedView(R.id.txt_switch_account);
        switchAccountView.setBackground(CommonUtils.createRoundDrawable(activity, "#666666", "#00000000", 30));
        switchAccountView.setOnClickListener(this);

        findTaggedView(R.id.layout_bind).setBackground(CommonUtils.createRoundDrawable(activity, "#00000000", "#F4F6F8", 15));

        deleteAccountView = findTaggedView(R.id.txt_delete_account); // "Xóa tài khoản" default ẩn
        deleteAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deleteAccountView.setOnClickListener(this);

        loadRelatedItems(); // Tải các mục đã liên kết
        RecyclerView recyclerView = findTaggedView(R.id.rv_related_list);
        recyclerView.setAdapter(relatedAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        relatedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // onBackClicked runs before the base class handles the back press.
        onBackClicked();
        super.onBackPressed();
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The root is given the dialog width and a height of 1.077 times the narrow width, cast to
        // int. For example, a narrow width of 300 gives 323 (323.1 truncated), and the root is
        // centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), (int) (getNarrowWidth() * 1.077));
        params.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(params);
    }

    /**
     * Target of hideLoadingRunnable, so the delayed post and removeCallbacks always use the same
     * Runnable instance.
     */
    private void hideLoading() {
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeView) {
            onCloseClicked();
        } else if (v == switchAccountView) {
            // With type 1 this dialog closes and HgActivity starts with type 10; any other type
            // opens LoginHistoryDialog in switch-account mode on top.
            if (dialogType == 1) {
                onCloseClicked();
                HgActivity.startWithType(this.activity, 10);
            } else {
                DialogLauncher.showWithFlag(this.activity, LoginHistoryDialog.class, DialogLauncher.newParams().with("key_overlay", true).with("key_sdk_switch_account", true), true);
            }
        } else if (v == deleteAccountView) {
            // The analytics event is recorded before the deletion page opens, whatever its
            // outcome.
            DataAnalyzeUtils.buriedPoint(this.activity, "g_click_close_account", "0", "", "");

            this.activity.startActivityForResult(new Intent(activity, CustomWebActivity.class), 567890);
        } else if (v == copyUidButton) {
            // The copied text is the whole label, including the "UID : " prefix set in
            // queryBindInfo.
            copyToClipboard(uidView.getText().toString());
        }
    }

    // Chấp nhận cuộc gọi lại đăng nhập
    @Override
    public void onLoginCancel(ThirdChannel channel) {
        // Every callback first clears the pending flag and cancels the delayed hide, so onResume
        // and the callback do not both act. On cancel, only a bind shows a toast, marks the row
        // failed and saves -1; a cancelled unbind just removes the overlay.
        pendingThirdLogin = false;
        handler.removeCallbacks(hideLoadingRunnable);
        dismissLoading();
        if (bindMode == 0) {
            showToast(getStringById(R.string.hg_str_login_cancle));
            resetChannelItem(channel);

            // Lưu kết quả liên kết
            Global.getInstance().saveBindResult(-1, null, channel.getValueInt());
        }
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String errorMsg) {
        pendingThirdLogin = false;
        handler.removeCallbacks(hideLoadingRunnable);
        dismissLoading();
        // The error toast appears for both modes, but the row is reset and -2 saved only for a
        // bind.
        showToast(errorMsg);
        if (bindMode == 0) {
            resetChannelItem(channel);

            // Lưu kết quả liên kết
            Global.getInstance().saveBindResult(-2, errorMsg, channel.getValueInt());
        }
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult result) {
        pendingThirdLogin = false;
        handler.removeCallbacks(hideLoadingRunnable);
        if (bindMode == 0) {
            bindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), result);
        } else if (bindMode == 1) {
            unbindThird(channel, Global.getInstance().getLoginResult().getAccessToken(), result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the dialog resumes with a login still pending, the overlay is hidden after 1000 ms.
        // A login callback that arrives within that second cancels the hide and takes over the
        // overlay itself.
        if (this.pendingThirdLogin) {
            this.pendingThirdLogin = false;
            this.handler.postDelayed(this.hideLoadingRunnable, 1000);
        }
    }
}
