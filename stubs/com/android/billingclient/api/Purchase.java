/*
 * Stand-in for the Play billing library (see BillingClient): only the members GooglePay calls.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String packageName;
    private final String purchaseToken;
    private final String orderId;
    private final String sku;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * Built from fields here; the library's Purchase is built from the store's JSON text and
     * signature.
     */
    Purchase(String packageName, String purchaseToken, String orderId, String sku,
             AccountIdentifiers accountIdentifiers) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.sku = sku;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}
