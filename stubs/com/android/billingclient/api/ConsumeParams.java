// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even with no purchase token set, unlike the library, which throws.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
