package com.ralsatec.global.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.AckResult;
import com.ralsatec.global.listener.IGoogleOrderListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is its own purchases-updated listener, billing connection listener and purchase
 * query listener, so every billing callback lands here. The order and listener fields always
 * describe only the most recent pay call.
 */
public class ThirdGoogle extends BaseThird implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    private static final String TAG = "hgsdk." + ThirdGoogle.class.getSimpleName();
    /**
     * Minimum gap of 10 000 ms between queryPurchases runs, measured against
     * lastQueryPurchasesTimestamp.
     */
    private static final long DEFAULT_INTERVAL = 10 * 1000;
    /**
     * Request code given to startActivityForResult in login; onActivityResult handles only results
     * carrying this code.
     */
    private static final int ACCOUNT_REQUEST_CODE = 1004;
    /**
     * Compared with OrderResult.getSubscribe(): 0 selects one-time products, which get consumed,
     * and 1 selects subscriptions, which get acknowledged.
     */
    private static final int PAY_TYPE_IN_APP = 0;
    private static final int PAY_TYPE_SUBS = 1;
    /**
     * onPurchasesUpdated drops any callback that arrives less than 1000 ms after the last one it
     * handled.
     */
    private static final long ON_PURCHASE_UPDATE_INTERVAL = 1000;
    /**
     * Time of the last onPurchasesUpdated call that passed the null check. Starts at 0, so the
     * first call is always handled.
     */
    private long lastOnPurchaseUpdateTimestamp;
    /**
     * Set each time queryPurchases goes ahead. Starts at 0, so the first call runs.
     */
    private long lastQueryPurchasesTimestamp;
    /**
     * Set by login and used by handleSignInResult to report the sign-in outcome.
     */
    private OnLoginListener mOnLoginListener;
    /**
     * Set by pay and read by every pay callback; while it is null, pay results are dropped.
     */
    private OnPayListener mOnPayListener;
    /**
     * Order of the current pay call. The product query, the choice of purchase type and the
     * PayResult amount and currency all read it. It stays null until pay is first called.
     */
    private OrderResult mOrderResult;
    // pay result status: 0 once the purchase is confirmed as purchased
    private int mPurchaseState = 1;
    /**
     * Created lazily by startSetup or queryPurchases with this class as purchases listener, then
     * reused.
     */
    private BillingClient billingClient;
    /**
     * doConsume and doAcknowledge copy the amount and currency from mOrderResult into these fields
     * before building a PayResult. With no order present they keep 0 and empty, or whatever an
     * earlier run left.
     */
    private double amount = 0;
    private String currency = "";

    /**
     * Stays null when init finds no client id; login reports that case as a failure.
     */
    private GoogleSignInClient mGoogleSignInClient;


    public ThirdGoogle(Activity activity) {
        super(activity);
    }

    private NotifyOrderFailPurchase createGlobalPurchase(Purchase purchase) {
        NotifyOrderFailPurchase globalPurchase = new NotifyOrderFailPurchase();
        globalPurchase.setOrderId(purchase.getOrderId());
        globalPurchase.setSignature(purchase.getSignature());
        globalPurchase.setOriginalJson(purchase.getOriginalJson());
        globalPurchase.setPurchaseState(purchase.getPurchaseState());
        globalPurchase.setPurchaseToken(purchase.getPurchaseToken());
        globalPurchase.setObfuscatedAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        return globalPurchase;
    }

    /**
     * Finishes a subscription purchase. It returns at once when the current order is a one-time
     * product; otherwise it acknowledges an unacknowledged PURCHASED purchase and reports the
     * result. When mOrderResult is null it goes on, using the amount and currency left from
     * earlier runs.
     */
    private void doAcknowledge(Purchase purchase) {
        Logger.d(TAG, "doAcknowledge");
        if (null != mOrderResult) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();

            if (mOrderResult.getSubscribe() != PAY_TYPE_SUBS) { // if not subscribe ,just return
                return;
            }
        }

        Logger.d(TAG, "doAcknowledge purchase.getPurchaseState:" + purchase.getPurchaseState());

        // This is the only place mPurchaseState becomes 0. doConsume and notifyServerConsumed pass
        // the same field as the PayResult status.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            mPurchaseState = 0;
        }

        // A purchase that is already acknowledged, or is not PURCHASED, gets no acknowledge call
        // and no listener callback from here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    billingResult -> {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Logger.d("doAcknowledge BillingResponseCode:" + responseCode + " " + debugMessage);

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (mPurchaseState == 0) {
                                Logger.d(TAG, "doAcknowledge getPurchaseState:" + mPurchaseState);

                                PayResult payResult = new PayResult();
                                payResult.setStatus(mPurchaseState)
                                        .setOrderId(purchase.getOrderId())//google订单
                                        .setSignature(purchase.getSignature())
                                        .setData(purchase.getOriginalJson())
                                        .setAmount(amount)
                                        .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                        .setCurrency(currency);
                                Logger.d("doAcknowledge success");
                                paySucceed(payResult);
                            } else {
                                Logger.d("doAcknowledge failed");
                                payFailed("doAcknowledge failed, purchaseState:" + mPurchaseState + ",msg:" + debugMessage);
                            }
                        } else {
                            Logger.d("doAcknowledge failed！");
                            // The failure message uses Play's debug message when there is one and
                            // falls back to the localized PAY_FAILED text.
                            String msg = ErrorMessage.PAY_FAILED.getMessage(mActivity);
                            if (!TextUtils.isEmpty(debugMessage)) {
                                msg = "consumeAsync failed:" + debugMessage;
                            }
                            payFailed(msg);
                        }
                    });
        }
    }


    /**
     * Finishes a one-time purchase by consuming it, so it can be bought again. It returns at once
     * when the current order is a subscription. A purchase that is not PURCHASED is reported as a
     * failure.
     */
    private void doConsume(Purchase purchase) {
        Logger.d(TAG, "doConsume");
        if (null != mOrderResult) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_IN_APP) {// if is subscribe ,just return
                return;
            }
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The consume result is handled on the main thread through CommonUtils.runOnMainThread
            // before mPurchaseState is read and the PayResult is built.
            billingClient.consumeAsync(consumeParams,
                    (billingResult, purchaseToken) -> CommonUtils.runOnMainThread(mActivity, () -> {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Logger.d("doConsume consumeAsync BillingResponseCode:" + responseCode + " " + debugMessage);

                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + mPurchaseState);
                            PayResult payResult = new PayResult();
                            // The status is mPurchaseState, which stays 1 unless doAcknowledge has
                            // set it to 0 earlier in this object's life.
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(purchase.getOrderId())//google订单
                                    .setSignature(purchase.getSignature())
                                    .setData(purchase.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);
                            Logger.d("doConsume consumeAsync success");
                            paySucceed(payResult);
                        } else {
                            Logger.d("doConsume consumeAsync failed！");
                            String msg = ErrorMessage.PAY_FAILED.getMessage(mActivity);
                            if (!TextUtils.isEmpty(debugMessage)) {
                                msg = "consumeAsync failed:" + debugMessage;
                            }
                            payFailed(msg);
                        }
                    }));
        } else {
            payFailed("purchase state isn't purchased");
        }
    }


    /**
     * Turns the finished sign-in task into a login callback. getResult throws ApiException on
     * failure, which is mapped to a readable message; on success the token, name and email are
     * read and reported on the main thread.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            final String token = account.getIdToken();
            final String name = account.getDisplayName();
            final String email = account.getEmail();
            CommonUtils.runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (mOnLoginListener != null) {
                        if (TextUtils.isEmpty(token)) {
                            mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, ErrorMessage.LOGIN_GOOGLE_TOKEN_EMPTY.getMessage());
                        } else {
                            // A token starting with "error -" counts as a failure. Its text is
                            // passed on, except when it contains "Autorization", in which case an
                            // empty message is sent.
                            if (token.startsWith("error -")) {
                                mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, token.contains("Autorization") ? "" : token);
                            } else {
                                LoginResult googleResult = new LoginResult(getChannel());
                                googleResult.setAccessToken(token);
                                googleResult.setUsername(name);
                                googleResult.setEmail(email);
                                mOnLoginListener.onLoginSucceed(getChannel(), googleResult);
                            }
                        }
                    }
                }
            });
        } catch (ApiException e) {
            ErrorUtils.printExceptionInfo(e);

            Logger.d(TAG, "handleSignInResult ApiException:" + e.toString());
            if (mOnLoginListener != null) {
                int statusCode = e.getStatusCode();
                String code = "login fail: ApiException : " + statusCode;
                // Known sign-in and common status codes get a specific message; any other code
                // keeps the generic "login fail" text. NETWORK_ERROR and INTERNAL_ERROR share the
                // network message.
                switch (statusCode) {
                    case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                        code = "The sign in was cancelled by the user : " + statusCode;
                        break;
                    case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                        code = "The sign in attempt didn't succeed with the current account : " + statusCode;
                        break;
                    case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                        code = "A sign in process is currently in progress and the current one cannot continue : " + statusCode;
                        break;

                    case CommonStatusCodes.NETWORK_ERROR:
                    case CommonStatusCodes.INTERNAL_ERROR:
                        code = "A network error occurred. please check your network :" + statusCode;
                        break;
                    case CommonStatusCodes.CANCELED:
                        code = "The result was canceled either due to client disconnect. please restart:" + statusCode;
                        break;

                    case CommonStatusCodes.API_NOT_CONNECTED:
                        code = "The google client failed to connect. :" + statusCode;
                        break;

                    case CommonStatusCodes.DEVELOPER_ERROR:
                        code = "The application is misconfigured. :" + statusCode;
                        break;

                }

                mOnLoginListener.onLoginFailed(getChannel(), code);
            }
        } catch (Throwable e) {
            // Any other throwable is only logged, so the login listener gets no callback in that
            // case.
            ErrorUtils.printExceptionInfo(e);
            Logger.d(TAG, "handleSignInResult Exception:" + e.toString());
        }
    }


    /**
     * Verifies a PURCHASED purchase with the server through ThirdGoogleUtil, then chooses how to
     * finish it. Purchases in any other state, such as pending ones, are ignored here and get no
     * pay callback.
     */
    private void notifyOrder(final Purchase purchase, final int goodsType) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Passes the order id, the JSON and the current order to DataAnalyzeUtils before the
            // server check starts.
            DataAnalyzeUtils.getTicketFromSDK(mActivity, purchase.getOrderId(), purchase.getOriginalJson(), mOrderResult, null, "Google Pay");

            ThirdGoogleUtil.handleNotifyOrder(mActivity, purchase, new IGoogleOrderListener() {
                @Override
                public void onRet(final String code, final AckResult ackResult) {
                    // The code "success" continues to finishing. Every other code is passed to
                    // DataAnalyzeUtils with status "0" and reported as "verify receipt fail".
                    if (code.equals("success")) {
                        DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google Pay", "1", "success");

                        // When the server result says the purchase is already acked, it is
                        // reported as a success with no Play consume or acknowledge call.
                        // Otherwise goodsType chooses consume for 0 or acknowledge for 1, and any
                        // other value finishes nothing.
                        if (ackResult != null && ackResult.isAcked()) {
                            notifyServerConsumed(purchase);
                        } else {
                            // doConsume and doAcknowledge check mOrderResult again. So if
                            // goodsType disagrees with the current order, they return early and no
                            // pay callback follows.
                            if (goodsType == PAY_TYPE_IN_APP) {
                                doConsume(purchase);
                            } else if (goodsType == PAY_TYPE_SUBS) {
                                doAcknowledge(purchase);
                            }
                        }
                    } else {
                        DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), purchase.getOriginalJson(), "Google Pay", "0", code);
                        payFailed("verify receipt fail");
                    }
                }
            });
        }
    }

    // the server reports the purchase as already handled, so report success without consuming again
    private void notifyServerConsumed(final Purchase purchase) {
        // amount and currency here are locals read from mOrderResult, so the fields used by
        // doConsume and doAcknowledge are not touched. The status still comes from mPurchaseState.
        CommonUtils.runOnMainThread(mActivity, () -> {
            Logger.d(TAG, "notifyServerConsumed start");
            double amount = 0;
            String currency = "";
            if (null != mOrderResult) {
                amount = mOrderResult.getAmount();
                currency = mOrderResult.getCurrency();
            }
            PayResult payResult = new PayResult();
            payResult.setStatus(mPurchaseState)//status success
                    .setOrderId(purchase.getOrderId())//google order number
                    .setSignature(purchase.getSignature())
                    .setData(purchase.getOriginalJson())
                    .setAmount(amount)
                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                    .setCurrency(currency);
            Logger.d("notifyServerConsumed end");

            paySucceed(payResult);
        });
    }


    /**
     * msg is not passed on: onPayCancel receives only the channel. Each of the three pay callbacks
     * is posted to the main thread and skipped when no pay listener is set.
     */
    private void payCanceled(final String msg) {
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayCancel(getChannel());
            }
        });
    }

    private void payFailed(final String msg) {
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayFailed(getChannel(), msg);
            }
        });
    }

    private void paySucceed(final PayResult payResult) {
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPaySucceed(getChannel(), payResult);
            }
        });
    }


    private void processPurchases(List<Purchase> purchases) {
        Logger.d(TAG, "processPurchases");
        if (purchases != null && purchases.size() > 0) {
            Logger.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
            for (Purchase purchase : purchases) {
                Logger.d(TAG, "processPurchases...for");
                String price = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                int goodsType = PAY_TYPE_IN_APP;
                if (mOrderResult == null) {
                    Logger.d(TAG, "processPurchases...for, null mOrderResult");
                } else {
                    goodsType = mOrderResult.getSubscribe();
                }
                notifyOrder(purchase, goodsType);
            }
        } else {
            Logger.d(TAG, "processPurchases: with no purchases");
            payFailed("processPurchases: with no purchases");
        }
    }

    /**
     * Queries owned purchases of the type that matches the current order, or INAPP when there is
     * no order. A subscribe value other than 0 or 1 issues no query. Results go to
     * onQueryPurchasesResponse.
     */
    private void queryPurchasesAsync() {
        Logger.d(TAG, "ThirdGoogle...queryPurchasesAsync...start");
        if (null == mOrderResult) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), this);
        } else {
            if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), this);
            } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(), this);
            }
        }
    }

    /**
     * Runs after pay. It builds the client if needed and then either connects, with
     * onBillingSetupFinished continuing, or, when already connected, starts the product query and
     * the owned-purchase query at once.
     */
    private void startSetup() {
        Logger.d(TAG, "startSetup");
        if (billingClient == null) {
            // enablePendingPurchases lets pending purchases be delivered; notifyOrder later
            // ignores them because they are not PURCHASED.
            billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }

        if (!billingClient.isReady()) {
            Logger.d(TAG, "BillingClient: Start connection...");
            // The connection result comes back to this object's onBillingSetupFinished or
            // onBillingServiceDisconnected.
            billingClient.startConnection(ThirdGoogle.this);
        } else {
            Logger.d(TAG, "startSetup...BillingClient..is...ready");
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.GOOGLE;
    }

    /**
     * Reads the web client id from manifest meta-data and builds a sign-in client that requests an
     * ID token for that id, plus the email. With no id, init returns and login later fails with a
     * setup message.
     */
    @Override
    public void init(Map<String, Object> params) {
        Logger.d(TAG, "init");
        String clientId = CommonUtils.getMetaData(mActivity, "com.google.hr.services.web.client.id");
        if (TextUtils.isEmpty(clientId)) {
            Logger.d(TAG, "googleAuthInit...client id is empty, return");
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Requires billingClient to have been built by startSetup or queryPurchases. Only the
     * immediate launch result is logged; the purchase outcome, including a user cancel, arrives
     * later in onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        Logger.d(TAG, "launchBillingFlow");
        if (!billingClient.isReady()) {
            Logger.d(TAG, "launchBillingFlow: BillingClient is not ready");
            payFailed("launchBillingFlow: BillingClient is not ready");
            return;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Logger.d(TAG, "launchBillingFlow BillingResponse:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    /**
     * Requires Play services. In any other state it asks GoogleApiAvailability to resolve the
     * problem and reports a message that names it, picked from the ConnectionResult code.
     */
    @Override
    public void login(final OnLoginListener listener) {
        Logger.d(TAG, "login");
        mOnLoginListener = listener;

        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (state != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mActivity);

            if (listener != null) {
                String msg = "google play service is unavailable, errCode: " + state;

                if (state == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    msg = "google play service need update, errCode: " + state;
                } else if (state == ConnectionResult.SERVICE_INVALID) {
                    msg = "The version of the Google Play services installed on your device is not authentic, errCode: " + state;
                } else if (state == ConnectionResult.SERVICE_DISABLED) {
                    msg = "The installed version of Google Play services has been disabled on your device, errCode: " + state;
                } else if (state == ConnectionResult.SERVICE_MISSING) {
                    msg = "Google Play services is missing on your device., errCode: " + state;
                }
                listener.onLoginFailed(getChannel(), msg);
            }
        } else if (mGoogleSignInClient == null) {
            // init found no client id meta-data, so there is no sign-in client to log in with.
            if (listener != null) {
                listener.onLoginFailed(getChannel(), "google sign-in is not set up, client id is empty");
            }
        } else {
            // A cached account is signed out first, so each login goes through the sign-in Intent
            // again instead of reusing the last account.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (account == null) {
                Logger.d(TAG, "googleAuthLogin...if");
                mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), ACCOUNT_REQUEST_CODE);
            } else {
                Logger.d(TAG, "googleAuthLogin...else");

                // The sign-in Intent starts when signOut completes, whether or not signOut
                // succeeded.
                mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), ACCOUNT_REQUEST_CODE);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logger.e(TAG, "onActivityResult...requestCode:" + resultCode);

            if (requestCode == ACCOUNT_REQUEST_CODE) {

                // getSignedInAccountFromIntent wraps the result data in a Task that
                // handleSignInResult reads with getResult.
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            }

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            Logger.e(TAG, "onActivityResult Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any connection loss reports a pay failure to the current listener, even when no payment is
     * running.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logger.d(TAG, "onBillingServiceDisconnected");
        payFailed("onBillingServiceDisconnected");
    }

    /**
     * Called once startSetup's connection finishes. On OK, both the product query and the
     * owned-purchase query start, so an earlier unfinished purchase can be processed alongside the
     * new order.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + " " + debugMessage);

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                querySkuDetails();
                queryPurchases();
            } else {
                payFailed("onBillingSetupFinished code:" + responseCode + ",msg:" + debugMessage);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            e.printStackTrace();
            payFailed("onBillingSetupFinished ex:" + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "google destroy");
        // Ends the connection only when it is ready; the client field is kept. ThirdGoogleUtil's
        // query timer is then started, and pay stops it again.
        if (billingClient != null && billingClient.isReady()) {
            Logger.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }

        ThirdGoogleUtil.startQueryTimer(mActivity);
    }

    /**
     * Shared handler for both product queries; the two callers in querySkuDetails each pass null
     * for one of the lists. On OK it builds billing-flow params, for the first SKU or for every
     * product detail, and launches the flow. Other codes become a cancel, a silent return or a pay
     * failure.
     */
    public void onProductSkuResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList, List<ProductDetails> productDetailsList) {
        Logger.d(TAG, "onProductSkuResponse");
        if (billingResult == null) {
            Logger.d(TAG, "onProductSkuResponse: null BillingResult");
            payFailed("onProductSkuResponse:null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "onProductSkuResponse responseCode:" + responseCode + " " + debugMessage);

        String msg = "";
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Both lists null is reported as a failure with the message set here.
                if (skuDetailsList == null && productDetailsList == null) {
                    Logger.d(TAG, "onProductSkuResponse ok: null productDetails list");
                    msg = "onProductSkuResponse:null productDetails list";
                    break;
                }

                try {
                    if (skuDetailsList != null) {
                        // When both lists are present, it returns with no callback.
                        if (productDetailsList != null) {
                            return;
                        }

                        Logger.d(TAG, "onProductSkuResponse launchSkuBillingFlow start");
                        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                        BillingFlowParams billingFlowParams = null;
                        // Only the first SKU is used: its params are built and the loop breaks at
                        // once, so skuDetailsMap holds at most one entry. An empty list leaves
                        // billingFlowParams null and falls through to the "count 0" failure.
                        for (SkuDetails details : skuDetailsList) {
                            skuDetailsMap.put(details.getSku(), details);
                            if (skuDetailsList.size() > 0) {
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(mOrderResult.getHgOrderNum())
                                        .setSkuDetails(details)
                                        .build();
                                break;
                            }
                        }

                        Logger.d(TAG, "onProductSkuResponse ok: count " + skuDetailsMap.size());
                        if (billingFlowParams != null) {
                            launchBillingFlow(mActivity, billingFlowParams);
                            return;
                        }
                    } else {
                        Logger.d(TAG, "onProductSkuResponse launchProductBillingFlow start");
                        List<BillingFlowParams.ProductDetailsParams> productDetails = new ArrayList<>();

                        for (ProductDetails details : productDetailsList) {
                            BillingFlowParams.ProductDetailsParams productDetailsParams;
                            // A subscription needs an offer token; the first non-empty token among
                            // its offers is used. For example, offers with tokens "", "t1" and
                            // "t2" pick "t1". If no token is non-empty, the whole pay fails;
                            // one-time products need no token.
                            if (BillingClient.ProductType.SUBS.equals(details.getProductType()) &&
                                    details.getSubscriptionOfferDetails() != null) {

                                String offerToken = "";
                                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = details.getSubscriptionOfferDetails();
                                for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                                    offerToken = offerDetails.getOfferToken();
                                    if (!TextUtils.isEmpty(offerToken)) {
                                        break;
                                    }
                                }

                                if (TextUtils.isEmpty(offerToken)) {
                                    msg = "onProductSkuResponse..subs...offerToken..is..null";
                                    Logger.d(TAG, msg);
                                    payFailed(msg);
                                    return;
                                }

                                productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .setOfferToken(offerToken)
                                        .build();
                            } else {
                                productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(details)
                                        .build();
                            }

                            productDetails.add(productDetailsParams);
                        }

                        // All collected products go into one flow. With no products, the code
                        // falls through to the "count 0" failure below.
                        if (productDetails.size() > 0) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(mOrderResult.getHgOrderNum())
                                    .setProductDetailsParamsList(productDetails)
                                    .build();
                            launchBillingFlow(mActivity, billingFlowParams);
                            return;
                        }

                    }
                    msg = "onProductSkuResponse ok: count 0";
                } catch (Throwable e) {
                    // An exception while the params are built, for example when mOrderResult is
                    // null, is only logged, and the method returns with no pay callback.
                    Logger.d(TAG, "onProductSkuResponse　Exception" + e.getMessage());
                    ErrorUtils.printExceptionInfo(e);
                    return;
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "onProductSkuResponse USER_CANCELED:" + responseCode + " " + debugMessage);
                payCanceled("onProductSkuResponse USER_CANCELED:" + responseCode + ",msg:" + debugMessage);
                return;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                msg = "onProductSkuResponse FEATURE_NOT_SUPPORTED:" + responseCode + ",msg:" + debugMessage;
                break;
            // Already owned is only logged here, and no callback is sent from this method.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.d(TAG, "onProductSkuResponse:ITEM_ALREADY_OWNED");
                return;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                msg = "onProductSkuResponse ITEM_NOT_OWNED:" + responseCode + ",msg:" + debugMessage;
                break;

            // These response codes are not expected.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Logger.d(TAG, "onProductSkuResponse ERROR: " + responseCode + " " + debugMessage);
                msg = "onProductSkuResponse ERROR:" + responseCode + ",msg:" + debugMessage;
                break;
            default:
                msg = "onProductSkuResponse failed, responseCode: ";
                Logger.d(TAG, "onProductSkuResponse failed, responseCode: " + responseCode + " " + debugMessage);
                msg = msg + responseCode + ",msg:" + debugMessage;
        }

        payFailed(msg);
    }

    /**
     * Receives the outcome of a launched billing flow. OK with a list goes to processPurchases;
     * cancel, already owned, developer error and other codes become a cancel or a failure.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Debounce example: calls at 5000, 5600 and 6100 ms are handled, dropped and handled,
        // because 600 < 1000 and 1100 >= 1000. A null result fails without updating the timestamp.
        if (System.currentTimeMillis() - lastOnPurchaseUpdateTimestamp < ON_PURCHASE_UPDATE_INTERVAL) {
            Logger.d(TAG, "onPurchasesUpdated too short, return");
            return;
        }

        if (billingResult == null) {
            Logger.d(TAG, "onPurchasesUpdated: null BillingResult");
            payFailed("onPurchasesUpdated: null BillingResult");
            return;
        }
        lastOnPurchaseUpdateTimestamp = System.currentTimeMillis();

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        Logger.d(TAG, "onPurchasesUpdated responseCode:" + responseCode + " " + debugMessage);
        String msg = "";

        switch (responseCode) {
            // A null list with OK is reported with the same message processPurchases uses for an
            // empty list.
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    Logger.d(TAG, "onPurchasesUpdated processPurchases");
                    processPurchases(purchases);
                } else {
                    Logger.d(TAG, "onPurchasesUpdated: null purchase list");
                    msg = "processPurchases: with no purchases";
                    payFailed(msg);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                payCanceled("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                msg = "ITEM_ALREADY_OWNED";
                Logger.d(TAG, "onPurchasesUpdated:ITEM_ALREADY_OWNED");
                payFailed(msg);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msg = "Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.";
                Logger.d(TAG, "onPurchasesUpdated DEVELOPER_ERROR: " + msg);
                payFailed(msg);
                break;
            default:
                Logger.d(TAG, "onPurchasesUpdated failed, responseCode:" + responseCode + " " + debugMessage);
                msg = "onPurchasesUpdated failed, responseCode:" + responseCode + ",msg:" + debugMessage;
                payFailed(msg);
        }
    }

    /**
     * Results of queryPurchasesAsync. An empty list returns with no callback; passing it on would
     * make processPurchases report a failure.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Logger.d("onQueryPurchasesResponse, list.size:" + list.size());
        if (list.size() <= 0) {
            return;
        }
        processPurchases(list);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters: the listener and order are stored before startSetup, because querySkuDetails
     * and every later step read mOrderResult. ThirdGoogleUtil's query timer, which onDestroy
     * starts, is stopped first.
     */
    @Override
    public void pay(final OrderResult result, final OnPayListener listener) {
        Logger.d(TAG, "pay");
        mOnPayListener = listener;
        mOrderResult = result;
        ThirdGoogleUtil.stopQueryTimer();
        startSetup();

    }

    /**
     * Looks up owned purchases, limited to one run per 10 s; calls at 0, 4000 and 12000 ms run,
     * skip and run. The timestamp is set before connecting, so a failed connection still blocks
     * retries for the whole interval. When the client is not connected, it connects with its own
     * listener, which queries whatever the setup result code is.
     */
    public void queryPurchases() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).setListener(ThirdGoogle.this).enablePendingPurchases().build();
        }

        if (System.currentTimeMillis() - lastQueryPurchasesTimestamp < DEFAULT_INTERVAL) {
            Logger.d("needn't queryPurchases, timestamp too short");
            return;
        }
        Logger.d(TAG, "queryPurchases");
        lastQueryPurchasesTimestamp = System.currentTimeMillis();
        if (!billingClient.isReady()) {
            Logger.d(TAG, "queryPurchases: BillingClient is not ready");

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d(TAG, "queryPurchases: onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    queryPurchasesAsync();
                }
            });
        } else {
            queryPurchasesAsync();
        }
    }

    /**
     * Chooses the query API from a feature check: OK uses queryProductDetailsAsync, and any other
     * code uses querySkuDetailsAsync. Either way one product is queried, mOrderResult's goods id,
     * typed SUBS when subscribe is 1 and INAPP otherwise, and the answer goes to
     * onProductSkuResponse. Requires mOrderResult and a built billingClient; an exception is only
     * logged, and no pay callback follows.
     */
    public void querySkuDetails() {
        try {
            BillingResult billingResult = billingClient.isFeatureSupported("fff");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Logger.d(TAG, "queryProductDetails");
                String productType = BillingClient.ProductType.INAPP;
                if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {
                    productType = BillingClient.ProductType.SUBS;
                }

                List<QueryProductDetailsParams.Product> productInfo = new ArrayList<>();
                productInfo.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mOrderResult.getGoodsId())
                        .setProductType(productType)
                        .build());

                QueryProductDetailsParams queryDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productInfo)
                        .build();
                billingClient.queryProductDetailsAsync(queryDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        onProductSkuResponse(billingResult, null, productDetailsList);
                    }
                });
            } else {
                Logger.d(TAG, "querySkuDetails");
                String skuType = mOrderResult.getSubscribe() == PAY_TYPE_SUBS ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;

                Logger.d(TAG, "querySkuDetails skuType:" + skuType);

                List<String> skuList = Arrays.asList(mOrderResult.getGoodsId());
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setType(skuType)
                        .setSkusList(skuList)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingInfo, @Nullable List<SkuDetails> details) {
                        onProductSkuResponse(billingInfo, details, null);
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(TAG, "querySkuDetails　Exception" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }


}
