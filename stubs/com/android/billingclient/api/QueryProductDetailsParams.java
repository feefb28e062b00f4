// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private List<Product> productList;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return productList;
    }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        /**
         * Builds with any list, even null or empty, whereas the library rejects an empty list or
         * one that mixes product types.
         */
        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static final class Product {
        private String productId;
        private String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return productId;
        }

        String getProductType() {
            return productType;
        }

        public static final class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
