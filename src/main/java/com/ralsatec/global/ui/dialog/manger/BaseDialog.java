/*
 * Base for the SDK's toolbar dialogs. The constructor installs a shared frame layout; callers then
 * pass a parameter map to setParams and call initViews, which builds the toolbar, attaches the
 * subclass content, applies the back, close and title settings and runs the setupViews and
 * onViewsReady hooks. Content goes into contentLayout, which in overlay mode is the toolbar's
 * parent frame, so content stacks over the toolbar instead of sitting below it. One loading dialog
 * per instance is reused, and onPause and onResume save and restore whether it was showing. Size
 * helpers cache their results in static fields shared by every instance.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.EventTracker;
import com.ralsatec.global.core.dialog.LoadingDialog;
import com.ralsatec.global.core.dialog.ThemedDialog;
import com.ralsatec.global.core.dialog.manager.DialogHost;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base dialog: toolbar layout + title + close/back + loading + toast + lifecycle callbacks.
 */
public abstract class BaseDialog extends ThemedDialog implements DialogHost, View.OnClickListener {

    /**
     * Static size caches shared by all dialogs; zero means not yet computed, so the first dialog
     * to ask fixes the value for later ones.
     */
    public static int cachedNarrowWidth = 0;
    public static int cachedLoginHeight = 0;
    public static int cachedDialogWidth = 0;

    public BaseDialog self;
    /**
     * Set from "key_overlay", default true; when true, initViews redirects content into the
     * toolbar parent and setContentView appends instead of replacing.
     */
    public boolean overlay;
    public CharSequence title;
    public boolean showClose;
    public boolean showBack;
    public Activity activity;
    public RoundLinearLayout rootLayout;
    public FrameLayout contentLayout;
    public View toolBar;
    public TextView titleView;
    public View closeButton;
    public View backButton;
    public LinearLayout toolBarLeft;
    public LinearLayout toolBarRight;
    public Toast toast;
    public Handler handler = new Handler();
    public LoadingDialog loadingDialog;
    /**
     * Checked by onPause and onResume; while true, neither dismisses nor re-shows this dialog.
     */
    public AtomicBoolean dismissed = new AtomicBoolean(false);
    /**
     * Set by finish(); once true, toasts are dropped and isFinished reports it.
     */
    public boolean finished = false;
    public Map<String, Object> params;
    /**
     * Snapshot taken in onPause and read in onResume to re-show the loading dialog; dismissLoading
     * clears it.
     */
    public boolean loadingWasShowing = false;
    /**
     * Cleared on the first fade-in so the animation plays at most once per instance.
     */
    public boolean fadeInPending = true;
    /**
     * Sent with every tracked event; getCanonicalName returns null for anonymous subclasses.
     */
    public String logTag = getClass().getCanonicalName();
    public final DisplayMetrics displayMetrics;

    public BaseDialog(Activity activity) {
        this(activity, ResUtils.id(activity, R.style.HgThemeAppDialog));
        this.activity = activity;
    }

    /**
     * initWindow runs from the constructor before subclass fields are set, which is why it is
     * final and touches only fields of this class.
     */
    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        initWindow(activity);
    }

    public boolean isOverlay() {
        return overlay;
    }

    public boolean shouldAnimateShow() {
        return false;
    }

    /**
     * onCloseClicked routes here too, so overriding this also changes the close button unless
     * onCloseClicked is overridden as well.
     */
    public void onBackClicked() {
        DialogLauncher.goBack(activity);
    }

    public void onCloseClicked() {
        onBackClicked();
    }

    /**
     * Closes this dialog (the top one) without going through an overridden onBackClicked.
     */
    public void closeDialog() {
        DialogLauncher.goBack(activity);
    }

    public abstract int getLayoutId();

    public abstract void setupViews();

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Maps the id through ResUtils and tags the view with the original id under the resolved id as
     * key; the id must exist in the dialog, since a missing view fails on setTag.
     */
    @Override
    public View findViewById(int id) {
        int resId = ResUtils.id(activity, id);
        View view = super.findViewById(resId);
        view.setTag(resId, id);
        return view;
    }

    /**
     * Same lookup as findViewById, but the cast is unchecked, so a wrong target type fails with
     * ClassCastException where the caller assigns the result.
     */
    public <T extends View> T findTaggedView(int id) {
        int resId = ResUtils.id(activity, id);
        View view = super.findViewById(resId);
        view.setTag(resId, id);
        return (T) view;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built the dialog, so the
     * runnable runs there.
     */
    public void runDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the toolbar; does nothing before
     * bindToolbar has set closeButton.
     */
    public void setCloseVisible(boolean visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

    public void trackShowAfter() {
        EventTracker.track(activity, "g_c_dialog_show_after", logTag);
    }

    /**
     * The flag is cleared first so a later onResume will not re-show the loading dialog; dismiss
     * errors are printed, not thrown.
     */
    public void dismissLoading() {
        EventTracker.track(activity, "g_c_dismiss_loading", logTag);
        loadingWasShowing = false;
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Dialog showLoading() {
        return showLoadingWithTitle(null);
    }

    public Dialog showLoadingWithTitle(CharSequence title) {
        return showLoadingCancelable(title, false);
    }

    /**
     * The title is set on the new or reused dialog. Listeners are cleared so callbacks from an
     * earlier showLoadingWithListener do not fire. Errors are swallowed; the return may be null if
     * construction failed.
     */
    public Dialog showLoadingCancelable(CharSequence title, boolean cancelable) {
        try {
            EventTracker.track(activity, "g_c_show_loading", logTag);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.setTitle(title);
            loadingDialog.setOnCancelListener(null);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            // Touch-outside cancel is always off, so cancelable only lets the back key cancel.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadingDialog;
    }

    /**
     * Same as showLoadingCancelable but installs the cancel listener, which fires only when
     * cancelable is true; it stays attached until the next show call replaces or clears it.
     */
    public Dialog showLoadingWithListener(CharSequence title, boolean cancelable, DialogInterface.OnCancelListener listener) {
        try {
            EventTracker.track(activity, "g_c_show_loading", logTag);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.setTitle(title);
            loadingDialog.setOnCancelListener(listener);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadingDialog;
    }

    public void showToast(CharSequence text) {
        showToastDuration(text, Toast.LENGTH_SHORT);
    }

    public void showToastDuration(CharSequence text, int duration) {
        showToastInternal(text, duration, false);
    }

    /**
     * Nothing is shown after finish() or for null or empty text. With isLong the toast is shown
     * without being stored, so it is never cancelled here; otherwise the previous stored toast is
     * cancelled so quick calls replace each other instead of queueing. showToastDuration always
     * passes false.
     */
    public void showToastInternal(CharSequence text, int duration, boolean isLong) {
        if (finished) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (isLong) {
            Toast.makeText(activity, text, duration).show();
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        this.toast = Toast.makeText(activity, text, duration);
        toast.show();
    }

    /**
     * The success toast appears only after setPrimaryClip returns; any failure is printed and
     * shows no toast.
     */
    public void copyToClipboard(String text) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("hgsdkTxtEmail", text));
            CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_copy_success)), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getStringById(int id) {
        return activity.getString(ResUtils.id(activity, id));
    }

    public CharSequence getTextById(int id) {
        return activity.getText(ResUtils.id(activity, id));
    }

    /**
     * Calls super.setContentView directly because the overrides below need contentLayout, which
     * initViews has not found yet.
     */
    public final void initWindow(Activity activity) {
        this.self = this;
        this.activity = activity;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.setContentView(ResUtils.id(activity, R.layout.hg_sdk_dialog_base_toolbar));
    }

    /**
     * Must follow setParams, since the back, close, overlay and title values it applies come from
     * there. The toolbar is bound before those values are applied because setCloseVisible,
     * setBackVisible and setTitle ignore missing views, and setupViews runs only after the content
     * is attached.
     */
    public final void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.layoutContent);
        rootLayout = (RoundLinearLayout) findViewById(R.id.layoutRoot);
        FrameLayout toolBarLayout = (FrameLayout) findViewById(R.id.layoutToolBarParent);
        View toolbar = createToolbar();
        if (toolbar != null) {
            toolBarLayout.addView(toolbar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        View content = inflateContent();
        // In overlay mode the toolbar parent is stretched to fill the root and becomes the content
        // container, so content added later sits on top of the toolbar.
        if (isOverlay()) {
            contentLayout = toolBarLayout;
            toolBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setCloseVisible(showClose);
        setBackVisible(showBack);
        setTitle(title);
        // inflateContent returns null when inflation fails, in which case no content is attached.
        if (content != null) {
            setContentView(content);
        }
        setupViews();
        onViewsReady();
    }

    public void onViewsReady() {}

    /**
     * Defaults when a key is absent or null: back false, close false, overlay true, title empty; a
     * value of the wrong type throws ClassCastException on assignment.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
        this.showBack = getParamOrDefault("key_show_back", Boolean.FALSE);
        this.showClose = getParamOrDefault("key_show_close", Boolean.FALSE);
        this.overlay = getParamOrDefault("key_overlay", Boolean.TRUE);
        this.title = getParamOrDefault("key_title", "");
        readArguments(params);
    }

    /**
     * Hook for subclasses to read their own params; runs at the end of setParams.
     */
    public void readArguments(Map<String, Object> params) {}

    /**
     * Returns DialogLauncher's parameter map, not the one passed to setParams.
     */
    public DialogLauncher.DialogParams<String, Object> getParamsMap() {
        return DialogLauncher.getParams();
    }

    public <T> T getParam(String key) {
        return getParamOrDefault(key, null);
    }

    /**
     * Missing keys and null values both yield the default; the cast is unchecked, so a type
     * mismatch surfaces in the caller.
     */
    public <T> T getParamOrDefault(String key, T defaultValue) {
        if (params == null) {
            return defaultValue;
        }
        Object value = params.get(key);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * Subclasses can change the layout through getToolbarLayoutId, but it must contain the ids
     * bindToolbar looks up; an override returning null makes initViews skip the toolbar.
     */
    public View createToolbar() {
        View toolbar = View.inflate(activity, ResUtils.id(activity, getToolbarLayoutId()), null);
        bindToolbar(toolbar);
        return toolbar;
    }

    public int getToolbarLayoutId() {
        return R.layout.hg_sdk_layout_toolbar;
    }

    /**
     * The imgTBack and imgTClose views must exist, since listeners are set on them directly; their
     * clicks go through onBackClicked and onCloseClicked so subclasses can override them.
     */
    public final void bindToolbar(View root) {
        toolBar = root.findViewById(ResUtils.id(activity, R.id.layoutToolBar));
        backButton = root.findViewById(ResUtils.id(activity, R.id.imgTBack));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
        toolBarLeft = root.findViewById(ResUtils.id(activity, R.id.layoutToolBarLeft));
        titleView = root.findViewById(ResUtils.id(activity, R.id.txtTTitle));
        closeButton = root.findViewById(ResUtils.id(activity, R.id.imgTClose));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked();
            }
        });
        toolBarRight = root.findViewById(ResUtils.id(activity, R.id.layoutToolBarRight));
    }

    /**
     * Any inflation error, including a bad layout id from getLayoutId, becomes null instead of an
     * exception.
     */
    public View inflateContent() {
        try {
            return View.inflate(activity, ResUtils.id(activity, getLayoutId()), null);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void setTitle(int titleResId) {
        setTitle(getTextById(titleResId));
    }

    /**
     * Ignored before the toolbar is bound, and it does not update the title field that initViews
     * applies.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(View.inflate(activity, ResUtils.id(activity, layoutResId), null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs contentLayout from initViews. Outside overlay mode the previous content is removed
     * first; in overlay mode views are appended, so the toolbar is never removed.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (!isOverlay()) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view, params);
    }

    @Override
    public void show() {
        super.show();
        EventTracker.track(activity, "g_c_dialog_show", logTag);
        // && binds tighter than ||, so this reads shouldAnimateShow() or (rootLayout set and
        // DialogLauncher reports no live dialogs for the activity).
        if (shouldAnimateShow() || rootLayout != null && DialogLauncher.getLiveDialogCount(activity) == 0) {
            if (fadeInPending) {
                fadeInPending = false;
                rootLayout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }
        }
        // The touch logger is reinstalled on every show.
        setOutsideTouchLogger();
    }

    /**
     * The listener sits on the window's content frame and only gets touches that no child
     * consumed; it logs ACTION_DOWN coordinates and returns false so normal touch handling goes
     * on.
     */
    public final void setOutsideTouchLogger() {
        final Window window = getWindow();
        if (window != null) {
            View rootView = window.findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            float x = event.getX();
                            float y = event.getY();
                            Log.i("click empty area", "x:" + x + "y:" + y);
                            EventTracker.track(activity, "g_c_click_blank_base_dlg",
                                    logTag + " touchX:" + x + " touchY:" + y);
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        EventTracker.track(activity, "g_c_dialog_finish", logTag);
        // The flag is set before dismiss so any toast requested during dismissal is dropped.
        this.finished = true;
        dismiss();
    }

    /**
     * Re-shows a dialog hidden by onPause unless dismissed is set. The loading dialog is dismissed
     * and shown again so its window is added after the dialog's own.
     */
    @Override
    public void onResume() {
        EventTracker.track(activity, "g_c_dialog_resume", logTag);
        if (!isShowing() && !dismissed.get()) {
            show();
        }
        if (loadingWasShowing && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        EventTracker.track(activity, "g_c_dialog_destroy", logTag);
        dismissLoading();
    }

    @Override
    public void onPause() {
        EventTracker.track(activity, "g_c_dialog_pause", logTag);
        // Only this dialog's window is dismissed; the loading dialog is left alone and its showing
        // state is recorded for onResume.
        if (isShowing() && !dismissed.get()) {
            dismiss();
        }
        loadingWasShowing = loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Does not call super, so the back key only logs an event and never closes the dialog.
     */
    @Override
    public void onBackPressed() {
        EventTracker.track(activity, "g_c_dialog_back", logTag);
    }

    @Override
    public void onClick(View view) {
        EventTracker.trackClick(activity, view, logTag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Truncates toward zero; for example 360 dp at density 3.0 gives 1080 px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Scale is 480/densityDpi capped at 1, so it only shrinks on screens above 480 dpi. Example:
     * 1080x2340 at 480 dpi and density 3.0 gives shortest edge 1080, 1080*1*0.9 = 972, and
     * dpToPx(360) = 1080, so 972. If that is below the login layout height it becomes 1.1 times
     * that height, then it is capped at the shortest edge.
     */
    public int getDialogWidth() {
        if (cachedDialogWidth > 0) {
            return cachedDialogWidth;
        }
        float scale = 480.0f / displayMetrics.densityDpi;
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        int shortestEdge = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        cachedDialogWidth = Math.min((int) (shortestEdge * scale * 0.9), dpToPx(360.0f));
        int loginMinWidth = getLoginLayoutHeight();
        if (cachedDialogWidth < loginMinWidth) {
            cachedDialogWidth = (int) (loginMinWidth * 1.1f);
        }
        if (cachedDialogWidth > shortestEdge) {
            cachedDialogWidth = shortestEdge;
        }
        return cachedDialogWidth;
    }

    /**
     * Same scheme as getDialogWidth with 0.8 and 260 dp. For the same screen, min(864, 780) = 780;
     * the login-height floor is applied without the 1.1 factor.
     */
    public int getNarrowWidth() {
        if (cachedNarrowWidth > 0) {
            return cachedNarrowWidth;
        }
        float scale = 480.0f / displayMetrics.densityDpi;
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        int shortestEdge = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        cachedNarrowWidth = Math.min((int) (shortestEdge * scale * 0.8), dpToPx(260.0f));
        int loginMinWidth = getLoginLayoutHeight();
        if (cachedNarrowWidth < loginMinWidth) {
            cachedNarrowWidth = loginMinWidth;
        }
        if (cachedNarrowWidth > shortestEdge) {
            cachedNarrowWidth = shortestEdge;
        }
        return cachedNarrowWidth;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED in both directions, giving the layout's natural height, to
     * which 70 dp is added. The layout is inflated only while the cache is zero or below.
     */
    public final int getLoginLayoutHeight() {
        if (cachedLoginHeight <= 0) {
            View probe = View.inflate(activity, ResUtils.id(activity, R.layout.hg_sdk_dialog_login), null);
            probe.measure(0, 0);
            cachedLoginHeight = probe.getMeasuredHeight() + dpToPx(70.0f);
        }
        return cachedLoginHeight;
    }
}
