// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return params;
        }
    }
}
