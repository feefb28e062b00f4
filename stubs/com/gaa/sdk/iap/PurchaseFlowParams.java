// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    private String productId;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductId() {
        return productId;
    }

    String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        /**
         * Ignores the product type, unlike the ONE store SDK, which keeps it in the params.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
