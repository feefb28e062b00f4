// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private String obfuscatedAccountId;
    private SkuDetails skuDetails;
    private List<ProductDetailsParams> productDetailsParamsList;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getProductId() {
        return skuDetails != null ? skuDetails.getSku() : productDetailsParamsList.get(0).productDetails.getProductId();
    }

    String getProductType() {
        return skuDetails != null ? skuDetails.getType() : productDetailsParamsList.get(0).productDetails.getProductType();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public BillingFlowParams build() {
            if (params.skuDetails == null && (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty())) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            /**
             * Builds even when no product details are set, whereas the library requires them, and
             * an offer token for a subscription.
             */
            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
