// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread. A purchase flow answers RESULT_USER_CANCELED unless a test has
 * called setTestPurchase; then it answers a purchase whose JSON is signed (SHA512withRSA) with
 * the key the test gave, and which stays unconsumed until consumeAsync.
 */
public abstract class PurchaseClient {

    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_SERVICE_UNAVAILABLE = 2;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int RESULT_NEED_LOGIN = 10;
        public static final int RESULT_NEED_UPDATE = 11;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<PrivateKey> testPurchases = new ArrayList<>();
    private static final List<PurchaseData> unconsumed = new ArrayList<>();
    private static int purchaseCount;

    /**
     * Tests only: the next purchase flow is paid, its purchase signed with this key.
     */
    public static synchronized void setTestPurchase(PrivateKey signingKey) {
        testPurchases.add(signingKey);
    }

    /**
     * Tests only: forget the set purchases and the unconsumed ones.
     */
    public static synchronized void resetTestPurchases() {
        testPurchases.clear();
        unconsumed.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * The key is ignored, so nothing here checks a purchase signature against it, and the
         * test's signing key alone decides the signature.
         */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new Client(listener);
        }
    }

    public abstract void startConnection(PurchaseClientStateListener listener);

    public abstract void endConnection();

    public abstract IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params);

    public abstract void launchLoginFlowAsync(Activity activity, IapResultListener listener);

    public abstract void launchUpdateOrInstallFlow(Activity activity, IapResultListener listener);

    public abstract void queryPurchasesAsync(String productType, QueryPurchasesListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeListener listener);

    private static final class Client extends PurchaseClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static IapResult result(int code, String msg) {
            return new IapResult(code, msg);
        }

        @Override
        public void startConnection(PurchaseClientStateListener stateListener) {
            // Connection always succeeds on the next main-thread turn and no disconnect is ever
            // reported, unlike the real SDK, which can fail to reach its service.
            main.post(() -> {
                connected = true;
                stateListener.onSetupFinished(result(ResponseCode.RESULT_OK, ""));
            });
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
            if (!connected) {
                return result(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "not connected");
            }
            PurchaseData purchase = null;
            synchronized (PurchaseClient.class) {
                // Test purchases are used in the order they were set, whatever product is asked
                // for, and no purchase screen is shown.
                if (!testPurchases.isEmpty()) {
                    PrivateKey key = testPurchases.remove(0);
                    purchaseCount++;
                    try {
                        String json = new JSONObject()
                                .put("orderId", "ONESTORE-" + purchaseCount)
                                .put("packageName", activity.getPackageName())
                                .put("productId", params.getProductId())
                                .put("purchaseTime", System.currentTimeMillis())
                                .put("purchaseId", "P" + purchaseCount)
                                .put("purchaseToken", "onestore-token-" + purchaseCount)
                                .put("developerPayload", params.getDeveloperPayload())
                                .put("purchaseState", 0)
                                .put("quantity", 1)
                                .toString();
                        Signature signer = Signature.getInstance("SHA512withRSA");
                        signer.initSign(key);
                        signer.update(json.getBytes("UTF-8"));
                        purchase = new PurchaseData(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    unconsumed.add(purchase);
                }
            }
            final PurchaseData paid = purchase;
            main.post(() -> {
                if (paid == null) {
                    listener.onPurchasesUpdated(result(ResponseCode.RESULT_USER_CANCELED, "user canceled"), null);
                } else {
                    List<PurchaseData> list = new ArrayList<>();
                    list.add(paid);
                    listener.onPurchasesUpdated(result(ResponseCode.RESULT_OK, ""), list);
                }
            });
            return result(ResponseCode.RESULT_OK, "");
        }

        @Override
        public void launchLoginFlowAsync(Activity activity, IapResultListener resultListener) {
            // Answers OK at once without showing any login screen, whereas the real SDK runs a
            // login flow for the store account.
            main.post(() -> resultListener.onResponse(result(ResponseCode.RESULT_OK, "")));
        }

        @Override
        public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
            // Answers OK at once without checking for the store app or installing it.
            main.post(() -> resultListener.onResponse(result(ResponseCode.RESULT_OK, "")));
        }

        @Override
        public void queryPurchasesAsync(String productType, QueryPurchasesListener queryListener) {
            List<PurchaseData> list;
            synchronized (PurchaseClient.class) {
                // The product type is ignored, so every unconsumed purchase is listed.
                list = new ArrayList<>(unconsumed);
            }
            IapResult res = connected ? result(ResponseCode.RESULT_OK, "") : result(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "not connected");
            main.post(() -> queryListener.onPurchasesResponse(res, connected ? list : null));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
            PurchaseData purchase = params.getPurchaseData();
            boolean found = false;
            synchronized (PurchaseClient.class) {
                for (PurchaseData p : unconsumed) {
                    if (p.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                        unconsumed.remove(p);
                        found = true;
                        break;
                    }
                }
            }
            IapResult res = !connected ? result(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "not connected")
                    : found ? result(ResponseCode.RESULT_OK, "") : result(ResponseCode.RESULT_ITEM_NOT_OWNED, "item not owned");
            main.post(() -> consumeListener.onConsumeResponse(res, purchase));
        }
    }
}
