/*
 * Tests the purchase path against the in-process BillingClient and a local verify server: the
 * browser's pay bridge starts GooglePay with the page's JSON, and GooglePay runs a billing flow
 * from goodsId, sends a paid purchase to rechargeverifyurl with extraParam and finishes.
 * setPaid(true) pays only the next flow, and purchases stay in the BillingClient's static list
 * until consumed.
 */
package com.example.eating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Passes the JSON a page would send, with verifyUrl as the verify address, and waits until
     * GooglePay finishes itself.
     */
    private static GooglePay pay(String verifyUrl) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePay.class).putExtra(Keys.params,
                "{\"goodsId\":\"coins_100\",\"extraParam\":\"order-7\",\"rechargeverifyurl\":\"" + verifyUrl + "\"}");
        GooglePay activity = Robolectric.buildActivity(GooglePay.class, intent).setup().get();
        TestSupport.waitUntil(activity::isFinishing);
        return activity;
    }

    /**
     * Idles first so billing results already posted land, then idles again so the query's posted
     * answer fills the list.
     */
    private static int unconsumed(BillingClient store) {
        List<Object> purchases = new ArrayList<>();
        shadowOf(Looper.getMainLooper()).idle();
        store.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> purchases.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        return purchases.size();
    }

    @Test
    public void browserShowsItsAddressAndItsPageStartsThePayment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityBrowser.class)
                .putExtra(Keys.webViewUrl, "http://127.0.0.1:1/page");
        CommunityBrowser browser = Robolectric.buildActivity(CommunityBrowser.class, intent).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("http://127.0.0.1:1/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        ((CommunityBrowser) shadowOf(webView).getJavascriptInterface("android")).pay("{\"goodsId\":\"g\"}");
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(GooglePay.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"goodsId\":\"g\"}", started.getStringExtra(Keys.params));
    }

    @Test
    public void unpaidFlowFinishesWithoutVerifying() throws Exception {
        try (TestSupport.Server verify = new TestSupport.Server("ok")) {
            // No setPaid(true), so the flow ends canceled and the verify server gets no request.
            pay(verify.url());
            assertEquals(Collections.emptyList(), verify.bodies);
        }
    }

    @Test
    public void paidFlowIsVerifiedConsumedAndFinished() throws Exception {
        BillingClient.setPaid(true);
        try (TestSupport.Server verify = new TestSupport.Server("ok")) {
            pay(verify.url());
            assertEquals(1, verify.bodies.size());
            String body = verify.bodies.get(0);
            // Form-encoded: package name and purchase token first, then the order id and, as
            // orgParam, the page's extraParam.
            assertTrue(body, body.startsWith("packageName=com.example.eating&token="));
            assertTrue(body, body.matches(".*&googleOrderId=[^&]+&orgParam=order-7"));
        }
    }

    @Test
    public void purchaseLeftUnconsumedIsConsumedAtTheNextStart() throws Exception {
        // A paid purchase made outside GooglePay and never consumed, so one is left in the store.
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> {}).build();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(List.of("coins_100")).build();
        store.querySkuDetailsAsync(params, (result, details) -> {
            BillingClient.setPaid(true);
            store.launchBillingFlow(null, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
        assertEquals(1, unconsumed(store));

        try (TestSupport.Server verify = new TestSupport.Server("ok")) {
            pay(verify.url());
            // A new GooglePay run consumes the leftover purchase without sending it to the verify
            // server; its own flow is unpaid.
            TestSupport.waitUntil(() -> unconsumed(store) == 0);
            assertEquals(Collections.emptyList(), verify.bodies);
        }
    }
}
