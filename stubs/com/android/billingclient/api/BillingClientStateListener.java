/*
 * Stand-in for the Play billing library (see BillingClient): only the members GooglePay calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
