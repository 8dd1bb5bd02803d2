/*
 * Shows a web page full-screen and bridges its script to purchases: onCreate builds and loads the
 * WebView, and each pay call starts one GooglePay activity.
 */
package com.example.eating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given under Keys.webViewUrl. The page orders through window.android.pay(params),
 * which hands its parameter text to GooglePay.
 */
public class CommunityBrowser extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the pages the site navigates to inside this view instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(getIntent().getStringExtra(Keys.webViewUrl));
    }

    @JavascriptInterface
    public void pay(String params) {
        Intent intent = new Intent(this, GooglePay.class);
        intent.putExtra(Keys.params, params);
        startActivity(intent);
    }
}
