package com.example.eating;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GooglePay extends Activity {
    private BillingClient billingClient;
    /**
     * Parsed from the intent extra in onStart and read by findSku and callLaunchFlow; those run
     * only after the billing connection is set up, so it is filled by then.
     */
    JSONObject userParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_pay);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so on each such call the parameters
        // are parsed again and a new billing client is built and connected.
        userParam = JSONObject.parseObject(getIntent().getStringExtra(Keys.params));
        startPay();
    }

    /**
     * 处理购买信息
     */
    private void handlePurchase(Purchase purchase, boolean check) {
        // With check false (purchases found by checkPurchase) the purchase is only consumed, and
        // the activity stays open because the same flag is passed on as finishActivity.
        if (!check) {
            new Thread(() -> {
                consumeAsyncPurchase(purchase, check);
            }).start();
        } else {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Reads back the values callLaunchFlow stored: the profile id holds the verification
            // URL from rechargeverifyurl, and the account id holds extraParam.
            String url = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            String orgParam = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            RequestBody formBody = new FormBody.Builder()
                    .add("packageName", purchase.getPackageName())
                    .add("token", purchase.getPurchaseToken())
                    .add("googleOrderId", purchase.getOrderId())
                    .add("orgParam", orgParam)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            // execute blocks until the server answers, so the request runs on its own thread.
            new Thread(() -> {
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // message() is the HTTP status reason phrase, not the body, and the outcome is
                    // only logged.
                    if(response.message().trim().toLowerCase().equals("ok")){
                        LOG("验证成功");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // Consumption runs in finally, so the purchase is consumed and the activity
                    // finished whether the request succeeded, failed or threw IOException.
                    consumeAsyncPurchase(purchase, check);
                }
            }).start();

        }
    }

    /**
     * 消耗商品
     */
    public void consumeAsyncPurchase(Purchase purchase, boolean finishActivity) {
        // Consuming the token lets the same in-app product be bought again; the callback's s is
        // the purchase token, which is logged on failure.
        billingClient.consumeAsync(ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build(), (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LOG("消耗成功");
                if (finishActivity) {
                    finish();
                }
            } else {
                LOG(s);
            }
        });
    }

    /**
     * 出现异常
     */
    private void handleException(int code, String message) {
        LOG("ResponseCode:" + code + " ErrorMessage:" + message);
        finish();
    }


    /**
     * 购买页面关闭或者商品付款成功之后回调
     */
    private void billingUpdate(BillingResult billingResult, List<Purchase> list) {
        // An OK code with a null list fails both tests and goes to handleException with code OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase, true);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            finish();
        } else {
            handleException(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * 开始用户支付页面
     */
    private void startPay() {
        GooglePay pay = this;
        // enablePendingPurchases must be called before build; the listener forwards every purchase
        // update to billingUpdate.
        billingClient = BillingClient.newBuilder(this)
                .setListener((billingResult, purchases) ->
                        pay.billingUpdate(billingResult, purchases)).enablePendingPurchases().build();
        startConnectGoogle();
    }

    /**
     * 连接Google支付
     */
    private void startConnectGoogle() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnection is retried on the main thread after every disconnect, with no limit
                // on attempts.
                new Handler(Looper.getMainLooper()).post(() -> {
                    startConnectGoogle();
                });
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup result is ignored, so the activity stays open with nothing
                // launched.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LOG("Connect Success");
                    // Both queries are asynchronous, so their callbacks may arrive in either
                    // order.
                    checkPurchase();
                    findSku();
                }
            }
        });
    }

    /**
     * 查看未授权的支付
     */
    private void checkPurchase() {
        // Lists in-app purchases the account still owns, that is, ones not yet consumed; each is
        // consumed so the product can be bought again.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, false);
                }
            }
        });
    }

    /**
     * 查看商品信息
     */
    private void findSku() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(userParam.getString(Keys.goodsId));
        builder.setSkusList(skuList);
        builder.setType(BillingClient.SkuType.INAPP);
        // Only the first returned product is used; an empty list or an error result does nothing
        // and leaves the activity open.
        billingClient.querySkuDetailsAsync(builder.build(), (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                callLaunchFlow(list.get(0));
            }
        });
    }

    /**
     * 调用打开Google支付页面
     */
    private void callLaunchFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(userParam.getString("extraParam"))
                .setObfuscatedProfileId(userParam.getString("rechargeverifyurl"))
                .build();
        // This code only says whether the purchase page could open; the purchase result itself
        // comes later through billingUpdate.
        int code = billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            LOG("LaunchFlow Success");
        } else {
            LOG("LaunchFlow Failed ResponseCode:" + code);
        }
    }

    private void LOG(String message) {
        Log.e("GooglePay", message);
    }
}
