/*
 * Stand-in for the Play billing library (see BillingClient): only the members GooglePay calls.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
