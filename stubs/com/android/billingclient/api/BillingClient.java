// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread, like the library. A purchase flow answers USER_CANCELED unless a
 * test has called setTestPurchase for that product; then it answers a purchased, unacknowledged
 * purchase that stays owned until it is consumed.
 */
public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<String> testPurchases = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int purchaseCount;

    /**
     * Tests only: the next purchase flow for this product is paid.
     */
    public static synchronized void setTestPurchase(String productId) {
        testPurchases.add(productId);
    }

    /**
     * Tests only: forget the set purchases and the owned ones.
     */
    public static synchronized void resetTestPurchases() {
        testPurchases.clear();
        owned.clear();
    }

    /**
     * The context is ignored here, whereas the library's client uses it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build never requires it, whereas the library's build throws unless
         * pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new Client(listener);
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    private static final class Client extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private BillingResult result(int code, String msg) {
            return new BillingResult(code, msg);
        }

        private BillingResult notReady() {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Setup always succeeds on the next main-thread turn and onBillingServiceDisconnected
            // is never called, whereas the library can fail setup or lose the service later.
            main.post(() -> {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            if (!ready) {
                return notReady();
            }
            // Only one fixed feature string answers OK here, whereas the library answers from what
            // the installed Play Store supports.
            return result("fff".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) {
                return notReady();
            }
            String productId = params.getProductId();
            String productType = params.getProductType();
            Purchase purchase = null;
            synchronized (BillingClient.class) {
                for (Purchase p : owned) {
                    if (p.getProductId().equals(productId)) {
                        BillingResult owns = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                        main.post(() -> listener.onPurchasesUpdated(owns, null));
                        return owns;
                    }
                }
                if (testPurchases.remove(productId)) {
                    purchaseCount++;
                    try {
                        JSONObject json = new JSONObject()
                                .put("orderId", "GPA.0000-" + purchaseCount)
                                .put("packageName", activity.getPackageName())
                                .put("productId", productId)
                                .put("productType", productType)
                                .put("purchaseTime", System.currentTimeMillis())
                                .put("purchaseState", 0)
                                .put("purchaseToken", "token-" + purchaseCount + "-" + productId)
                                .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                                .put("acknowledged", false);
                        // The signature is empty, whereas a store purchase carries Google Play's
                        // signature of this JSON.
                        purchase = new Purchase(json.toString(), "");
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    owned.add(purchase);
                }
            }
            final Purchase paid = purchase;
            main.post(() -> {
                if (paid == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    List<Purchase> list = new ArrayList<>();
                    list.add(paid);
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
                }
            });
            return result(BillingResponseCode.OK, "");
        }

        private Purchase findOwned(String token) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
            return null;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
            BillingResult res;
            synchronized (BillingClient.class) {
                Purchase p = ready ? findOwned(params.getPurchaseToken()) : null;
                if (p != null) {
                    p.acknowledged = true;
                }
                res = !ready ? notReady() : p == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned") : result(BillingResponseCode.OK, "");
            }
            main.post(() -> ackListener.onAcknowledgePurchaseResponse(res));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            BillingResult res;
            synchronized (BillingClient.class) {
                Purchase p = ready ? findOwned(params.getPurchaseToken()) : null;
                if (p != null) {
                    owned.remove(p);
                }
                res = !ready ? notReady() : p == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned") : result(BillingResponseCode.OK, "");
            }
            main.post(() -> consumeListener.onConsumeResponse(res, params.getPurchaseToken()));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
            List<Purchase> list = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (Purchase p : owned) {
                    if (p.getProductType().equals(params.getProductType())) {
                        list.add(p);
                    }
                }
            }
            BillingResult res = ready ? result(BillingResponseCode.OK, "") : notReady();
            main.post(() -> responseListener.onQueryPurchasesResponse(res, list));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
            List<ProductDetails> list = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                // Every requested product gets details, even one the store does not know, unlike
                // the library, which returns only products configured for the app.
                list.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
            BillingResult res = ready ? result(BillingResponseCode.OK, "") : notReady();
            main.post(() -> detailsListener.onProductDetailsResponse(res, list));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            List<SkuDetails> list = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                // As with product details, every requested SKU gets details whether or not the
                // store knows it.
                list.add(new SkuDetails(sku, params.getType()));
            }
            BillingResult res = ready ? result(BillingResponseCode.OK, "") : notReady();
            main.post(() -> detailsListener.onSkuDetailsResponse(res, list));
        }
    }
}
