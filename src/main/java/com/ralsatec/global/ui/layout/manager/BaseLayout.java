/*
 * Each page is a vertical LinearLayout that PageStackManager builds and drives. The order is
 * setArguments, then init (inflate the toolbar and content, call the view hooks), then the
 * StackablePage callbacks while the page is on the stack. The page holds its own state: the
 * arguments map, the order taken from it, a lazily made loading dialog and the last toast.
 * Navigation and results all go through PageStackManager statics, and newParams carries the order
 * from one page to the next.
 */
package com.ralsatec.global.ui.layout.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.core.dialog.LoadingDialog;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.pay.callback.page.PageStackManager;
import com.ralsatec.global.pay.callback.page.StackablePage;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A pay page: the whole content view of the host activity while it is the top of the
 * PageStackManager stack. A toolbar (getToolbarId, 0 = none) sits above the content
 * (getContentViewId, 0 = none). Arguments arrive through initData; "data" is the order.
 * Results go to the game's pay listener and then every page closes, which ends the host.
 */
public abstract class BaseLayout extends LinearLayout implements StackablePage {
    public Activity activity;
    public OrderInfo orderInfo;
    /**
     * Starts empty so getParam works before initData, which replaces it with the map it is given.
     */
    public Map<String, Object> arguments = new HashMap<>();
    public TextView titleView;
    public LoadingDialog loadingDialog;
    public Toast toast;
    /**
     * finished and shown make finish and onShown run their hooks at most once each.
     */
    public boolean finished;
    public boolean shown;

    public BaseLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    public abstract int getContentViewId();

    public int getToolbarId() {
        return R.layout.hg_sdk_layout_toolbar;
    }

    // ---- set-up, in the order PageStackManager runs it ----

    public void setArguments(Map<String, Object> args) {
        // A null map becomes an empty one, so initData and getParam never see null.
        initData(args != null ? args : new HashMap<String, Object>());
    }

    public void initData(Map<String, Object> map) {
        arguments = map;
        // Precondition: "data" holds an OrderInfo or nothing. Another type throws
        // ClassCastException here, and a missing key leaves orderInfo null.
        orderInfo = (OrderInfo) map.get("data");
    }

    public void init() {
        if (getToolbarId() != 0) {
            // Inflated with no parent, then added above the content at full width and wrapped
            // height.
            View toolbar = inflate(activity, ResUtils.id(activity, getToolbarId()), null);
            addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            titleView = toolbar.findViewById(ResUtils.id(activity, R.id.txtTTitle));
            OnClickListener back = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };
            View backView = toolbar.findViewById(ResUtils.id(activity, R.id.imgTBack));
            if (backView != null) {
                backView.setOnClickListener(back);
            }
            View closeView = toolbar.findViewById(ResUtils.id(activity, R.id.imgTClose));
            if (closeView != null) {
                // Back and close share one handler, so the close icon also goes through
                // onBackPressed and its cancel tip.
                closeView.setOnClickListener(back);
            }
        }
        if (getContentViewId() != 0) {
            FrameLayout content = new FrameLayout(activity);
            inflate(activity, ResUtils.id(activity, getContentViewId()), content);
            // Height 0 with weight 1 gives the content all the height the toolbar leaves.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The pages override the view hook under either name.
        initView();
        // Both hooks run, initView first, so a page that overrides both gets both calls.
        initViews();
        initListeners();
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    /**
     * Runs once, when the page first becomes the content view.
     */
    public void onShown() {
        // Later calls do nothing, so showAfter runs once however often the page comes back to the
        // top.
        if (!shown) {
            shown = true;
            showAfter();
        }
    }

    public void showAfter() {
    }

    public void onHide() {
    }

    public void onClose() {
    }

    // ---- StackablePage ----

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Leaving the top maps to onHide; onResume does nothing here.
        onHide();
    }

    @Override
    public void onDestroy() {
        // A loading dialog still showing when the page is destroyed is dismissed.
        hideLoading();
    }

    @Override
    public void finish() {
        // The flag is set before onClose runs, so a second finish, even one made from inside
        // onClose, does nothing.
        if (!finished) {
            finished = true;
            onClose();
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean handlesBack() {
        // Always true in the base class, because the base onBackPressed consumes back; pages that
        // override it decide for themselves.
        return onBackPressed();
    }

    /**
     * Back asks whether to leave the payment; leaving reports -1 to the game.
     */
    public boolean onBackPressed() {
        // Back never closes the page directly; the tip decides what happens.
        PayCancelTipDialog.showPayCancelTip(activity);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- arguments and navigation ----

    public <T> T getParam(String key) {
        // This is an unchecked cast: a value of a type other than the caller's T fails with
        // ClassCastException where the caller uses it.
        return (T) arguments.get(key);
    }

    public <T> T getParam(String key, T def) {
        Object value = arguments.get(key);
        // A stored null and a missing key both give def.
        return value != null ? (T) value : def;
    }

    public <T> T getArgument(String key) {
        return getParam(key);
    }

    /**
     * Arguments for the next page; they carry this page's order on under "data".
     */
    public PageStackManager.Params<String, Object> newParams() {
        // Example: page A with order O opens page B through startLayout, so B gets {"data": O} and
        // its initData sets the same order.
        return PageStackManager.newArgMap().with("data", orderInfo);
    }

    public PageStackManager.Params<String, Object> params() {
        return newParams();
    }

    public void showLayout(Class<? extends BaseLayout> klass, Map<String, Object> args, boolean removePrevious) {
        PageStackManager.launchPage(activity, klass, args, removePrevious);
    }

    public void startLayoutWithParams(Class<? extends BaseLayout> klass, PageStackManager.Params<String, Object> args,
                                      boolean removePrevious) {
        showLayout(klass, args, removePrevious);
    }

    public void startLayout(Class<? extends BaseLayout> klass, boolean removePrevious) {
        // removePrevious is passed to launchPage unchanged.
        showLayout(klass, newParams(), removePrevious);
    }

    /**
     * Closes this page; with none left under it the host activity ends.
     */
    public void close() {
        hideLoading();
        // Loading is hidden first, so no loading dialog stays over the page below.
        PageStackManager.closeTop(activity);
    }

    // ---- results to the game ----

    public void deliverResult(int code, String msg) {
        hideLoading();
        // Every failure alias below lands here: hide loading, report the code and message, then
        // close all pages.
        Global.getInstance().noticePayResult(code, msg);
        PageStackManager.closeAll(activity);
    }

    public void setPayResult(int code, String msg) {
        deliverResult(code, msg);
    }

    public void callbackPayFailed(int code, String msg) {
        deliverResult(code, msg);
    }

    public void payFailed(int code, String msg) {
        deliverResult(code, msg);
    }

    public void reportPaySuccess(String orderNo, double amount, String currency) {
        hideLoading();
        // The success path reports through noticePaySuccess with the amount and currency instead
        // of a code.
        Global.getInstance().noticePaySuccess(orderNo, amount, currency);
        PageStackManager.closeAll(activity);
    }

    public void callbackPaySuccess(String orderNo, double amount, String currency) {
        reportPaySuccess(orderNo, amount, currency);
    }

    public void paySucceeded(String orderNo, double amount, String currency) {
        reportPaySuccess(orderNo, amount, currency);
    }

    // ---- views ----

    /**
     * Finds the view by its compile-time id and tags it with that id, for getViewId.
     */
    public View findView(int id) {
        int resId = ResUtils.id(activity, id);
        View view = findViewById(resId);
        if (view != null) {
            // The tag key is the runtime id and its value the compile-time id, so getViewId can
            // map back. View.setTag with a key needs a resource id as that key.
            view.setTag(resId, id);
        }
        return view;
    }

    public int getViewId(View v) {
        Object id = v.getTag(v.getId());
        // A view not found through findView has no such tag and gives its runtime id.
        return id instanceof Integer ? (Integer) id : v.getId();
    }

    public String getString(int resId) {
        // The id goes through ResUtils.id before the lookup, as every id in this class does.
        return activity.getString(ResUtils.id(activity, resId));
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setCancelable(false);
            }
            // Skips when the dialog is already showing or the activity is finishing. Any exception
            // from show is printed and swallowed.
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String text) {
        // Empty or null text shows nothing and leaves the previous toast alone.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (toast != null) {
            // The previous toast is cancelled, so quick messages replace each other instead of
            // queueing.
            toast.cancel();
        }
        toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
