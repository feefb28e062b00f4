// Stand-in for the AppBazar (MTS) SDK (ru.appbazar.sdk), which is not served: the members the SDK
// calls only.
package ru.appbazar.sdk.model;

public class PurchaseParams {
    private final String productId;
    private final String developerPayload;

    public PurchaseParams(String productId, String developerPayload, String gameUserId, boolean promotionApplicable) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
