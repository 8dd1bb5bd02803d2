/*
 * String keys naming intent extras and fields of the payment JSON.
 */
package com.example.eating;

public class Keys {
    public static String goodsId = "goodsId";
    public static String params = "params";
    public static String extraParam = "extra_param";
    public static String rechargeUrl = "recharge_url";

    public static String webViewUrl = "web_view_url";
}
