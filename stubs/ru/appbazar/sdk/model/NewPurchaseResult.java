// Stand-in for the AppBazar (MTS) SDK (ru.appbazar.sdk), which is not served: the members the SDK
// calls only.
package ru.appbazar.sdk.model;

/**
 * A purchase flow's outcome: paid, with the store's order and receipt, or cancelled.
 */
public class NewPurchaseResult {
    private final boolean paid;
    private final String orderId;
    private final String productId;
    private final String developerPayload;
    private final String receipt;

    public NewPurchaseResult(boolean paid, String orderId, String productId, String developerPayload, String receipt) {
        this.paid = paid;
        this.orderId = orderId;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.receipt = receipt;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getReceipt() {
        return receipt;
    }
}
