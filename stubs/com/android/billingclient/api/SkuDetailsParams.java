// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served: the
// members the SDK calls only.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private String type;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getType() {
        return type;
    }

    List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /**
         * build here allows an unset type or SKU list, where Play Billing throws
         * IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
