// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: its JSON as the store gives it, and the store's signature of it.
 */
public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
