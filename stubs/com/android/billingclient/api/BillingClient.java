/*
 * Stand-in for the Play billing library, which only works against the store's billing service on a
 * device. It plays the store in this process with only the members GooglePay calls: it answers unpaid
 * (a billing flow ends USER_CANCELED) unless a test's own call setPaid(true) makes the next flow pay,
 * and it keeps each purchase made until it is consumed. Results arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static boolean paid;
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** For tests only: true makes the next billing flow pay. */
    public static synchronized void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    private static synchronized boolean takePaid() {
        boolean was = paid;
        paid = false;
        return was;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in the library it enables pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and the service never disconnects, unlike the library, which
        // connects to the store app and can fail.
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    /**
     * skuType is ignored here; the library returns only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (unconsumed) {
            purchases = new ArrayList<>(unconsumed);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Every nonempty id gets details here, where the library returns only products the store
        // lists.
        for (String sku : params.skusList) {
            if (sku != null && !sku.isEmpty()) {
                details.add(new SkuDetails(sku));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(ok(), details));
    }

    /**
     * The activity is unused here and no purchase screen appears, where the library shows one over
     * it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!takePaid()) {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return ok();
        }
        Purchase purchase = new Purchase(context.getPackageName(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), params.skuDetails.getSku(),
                new Purchase.AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
        synchronized (unconsumed) {
            unconsumed.add(purchase);
        }
        main.post(() -> listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean known;
        synchronized (unconsumed) {
            known = unconsumed.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        BillingResult result = known ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }
}
