// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

public class ConsumeParams {
    private PurchaseData purchaseData;

    public static Builder newBuilder() {
        return new Builder();
    }

    PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) {
            params.purchaseData = purchaseData;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
