/*
 * Stand-in for the Play billing library (see BillingClient): only the members GooglePay calls.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skusList;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /** Only in-app products are sold, so the type is not kept. */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList);
        }
    }
}
