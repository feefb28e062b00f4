/*
 * Hosts a payment web page in a dialog and turns how it ends into calls on the pay listener. A
 * page load whose URI authority is ultraResult is read as the final result. Any other URL is
 * handed to PayUtils.openPayUri. Leaving by back, close or exit, when the web view has no history
 * left, asks the server for the order status. A confirmed order reports success. Otherwise a
 * cancel tip lets the user continue or exit. readArguments must run first, because it supplies
 * webUrl, the listener and the order. payFinished and orderResult together decide whether
 * onDestroy reports a cancel.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.third.interfaces.OnPayExitListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.PayUtils;

import java.util.Map;

public class XsollaWebDialog extends BaseWebDialog {

    public OnPayListener payListener;

    /**
     * Becomes true once a final success or failure has been reported, either from the result URI
     * or from the tip's exit. This keeps onDestroy from also reporting a cancel.
     */
    public boolean payFinished;
    public OrderResult orderResult;

    public XsollaWebDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void handleBack() {
        // Back first walks the page history. The order status is checked only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            verifyOrderStatus();
        }
    }

    @Override
    public void onUrlLoading(String url) {
        try {
            Uri uri = Uri.parse(url);
            // A URL whose host part is ultraResult carries the payment outcome in its status query
            // parameter, so it is handled here and not opened.
            if ("ultraResult".equals(uri.getAuthority())) {
                handleResultUri(uri);
            } else {
                PayUtils.openPayUri(activity, uri, payListener);
            }
        } catch (Exception e) {
            // Parse or open errors are only printed, so a bad URL leaves the dialog as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View v) {
        // Close and exit skip straight to verification. Back verifies only when the web view
        // cannot go back. Any other view is ignored.
        if (v != closeButton && v != exitButton) {
            if (v != backButton) {
                return;
            }
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        verifyOrderStatus();
    }

    @Override
    public void applyOrderNumber(String number) {
        if (orderResult != null) {
            // The number is parsed before it is stored. It is silently dropped when no order
            // result was passed in.
            orderResult.setHgOrderNum(PayUtils.parseOrderNumber(number));
        }
    }


    @Override
    public void handleResultUrl(final String url) {
        CommonUtils.runOnMainThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // handleResultUri posts to the main thread again itself, so this call only
                    // adds a second hop.
                    handleResultUri(Uri.parse(url));
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    public final void handleResultUri(final Uri uri) {
        CommonUtils.runOnMainThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    if (payListener != null) {
                        String status = uri.getQueryParameter("status");
                        // "COMPLETED" matches in any case, but "done" must match exactly. For
                        // example, "completed" succeeds, while "Done" or a missing status goes to
                        // onPayFailed with that status as the message.
                        if ("COMPLETED".equalsIgnoreCase(status) || "done".equals(status)) {
                            payListener.onPaySucceed(null, null);
                        } else {
                            Logger.d("xsolla exit failed.");
                            payListener.onPayFailed(null, status);
                        }
                    }
                    // The finish flag is set even when there is no listener, so onDestroy stays
                    // quiet after the dialogs close.
                    payFinished = true;
                    DialogLauncher.closeAll(activity);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    public final void verifyOrderStatus() {
        // The loading indicator stays up until one of the callbacks below dismisses it.
        showLoading();
        CommonUtils.checkOrderStatus(activity, orderResult, new IStatusListener() {
            @Override
            public void onSuccess() {
                dismissLoading();
                if (payListener != null) {
                    payListener.onPaySucceed(null, null);
                }
                DialogLauncher.closeAll(activity);
            }

            @Override
            public void onFailed(String msg) {
                dismissLoading();
                // A failed check keeps this dialog open, and the tip decides whether the payment
                // ends.
                showPayCancelTip(activity, msg);
            }
        });
    }

    public final void showPayCancelTip(final Activity activity, final String msg) {
        // The inherited dismissed flag stays true while the tip is showing. Continue resets it.
        // Exit closes every dialog instead.
        dismissed.set(true);
        DialogLauncher.showDialog(activity, PayCancelTipDialog.class, DialogLauncher.<String, Object>newArgs()
                .put("key_overlay", true)
                .put("call_source_from_dialog", true)
                .put("onPayExitListener", new OnPayExitListener() {
                    @Override
                    public void onPayContinue() {
                        dismissed.set(false);
                    }

                    @Override
                    public void onPayExit() {
                        if (payListener != null) {
                            payListener.onPayFailed(null, msg);
                        }
                        payFinished = true;
                        DialogLauncher.closeAll(activity);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancel is reported only when nothing was finished and no order result was supplied. A
        // dialog opened with an order never reports a cancel from here.
        if (payListener != null && !payFinished && orderResult == null) {
            payListener.onPayCancel(null);
        }
    }

    @Override
    public void readArguments(Map<String, Object> argData) {
        super.readArguments(argData);
        webUrl = getParam("xsollaUrl");
        payListener = getParam("pay_listener");
        orderResult = getParam("order_result");
        Logger.d("xsolla:" + webUrl);
    }
}
