/*
 * Shows a web page in a dialog, loading the "protocol_url" param with a LANG query parameter for
 * the current locale added. The constructor and trackShowAfter send start and end events to
 * DataAnalyzeUtils around the showing. The back key is ignored, links tapped inside the page are
 * not followed, and the accept button dismisses every dialog on the activity through
 * DialogLauncher. The box is sized from the base class's dialog and narrow widths and resized when
 * the orientation changes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.env.device.DeviceInfo;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.HttpClient;
import com.ralsatec.global.utils.LocaleUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class ProtocolsDialog extends BaseDialog implements DialogInterface.OnCancelListener {
    public WebView webView;
    public FancyButton acceptButton;
    public LinearLayout buttonLayout;
    public String protocolUrl;

    public ProtocolsDialog(Activity activity) {
        super(activity);
        DataAnalyzeUtils.popUserDealStart(activity);
    }

    @Override
    public void trackShowAfter() {
        super.trackShowAfter();
        DataAnalyzeUtils.popUserDealEnd(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hg_sdk_dialog_protocols;
    }

    /**
     * Left empty so the back key does nothing in this dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Marks the HttpClient dialog state as cancelled before closing through onBackClicked.
        HttpClient.setDialogCancelled(activity, true);
        onBackClicked();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == acceptButton) {
            // Dismisses every dialog that DialogLauncher tracks for the activity, not only this
            // one.
            DialogLauncher.dismissAll(activity);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);

        // Read here, then rewritten in setupViews with the language parameter added.
        protocolUrl = getParam("protocol_url");
    }

    @Override
    public void setupViews() {
        acceptButton = findTaggedView(R.id.btn_accept);
        acceptButton.setOnClickListener(this);

        webView = findTaggedView(R.id.protocol_web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Returning true stops the WebView from navigating when a link in the page is tapped, so
        // it stays on the loaded page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        protocolUrl = appendLanguageParam(protocolUrl);
        loadUrl(protocolUrl);

        buttonLayout = findTaggedView(R.id.layout_btn);
    }

    /**
     * Trailing ampersands are stripped first so no empty pair is left; for English, a path like
     * p?a=1&& becomes p?a=1 and then p?a=1&LANG=en. Any exception, including one from a null url,
     * returns the url as it stood.
     */
    public final String appendLanguageParam(String url) {
        Log.d("ProtocolsDialog", "origin url:" + url);
        try {
            while (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }

            Uri.Builder builder = Uri.parse(url).buildUpon();

            builder.appendQueryParameter("LANG", getLanguageCode());
            Log.d("ProtocolsDialog", "return after deal url:" + builder);

            return builder.toString();
        } catch (Exception e) {
            Log.d("ProtocolsDialog", "return origin url:" + url);
            return url;
        }
    }

    /**
     * Falls back to "en" when the locale lookup throws.
     */
    public final String getLanguageCode() {
        try {
            return LocaleUtils.getLocale(activity).getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    public final void loadUrl(String url) {
        // Skips loading when the WebView has not been found yet.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

        // Landscape sizing uses 1.55 times the dialog width and 1.23 times the narrow width,
        // truncated; for example, 600 and 400 give 930 by 492. Portrait keeps that height but uses
        // the plain dialog width and clears the button row padding.
        int dialogWidth = (int) (this.getDialogWidth() * 1.55);
        int dialogHeight = (int) (this.getNarrowWidth() * 1.23);

        if (DeviceInfo.getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = getDialogWidth();
            buttonLayout.setPadding(0, 0, 0, 0);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dialogWidth, dialogHeight
        );

        lp.gravity = Gravity.CENTER;
        findTaggedView(R.id.layout_root).setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the same factors as onViewsReady to the window on rotation; orientations other
        // than portrait and landscape leave the size unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().setLayout(getDialogWidth(), (int) (this.getNarrowWidth() * 1.23));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().setLayout((int) (getDialogWidth() * 1.55), (int) (this.getNarrowWidth() * 1.23));
                break;
        }

    }
}
