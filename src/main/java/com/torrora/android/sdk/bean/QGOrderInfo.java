/*
 * Mutable order the game builds through setters; pay reads the id, goods id and amount, and toJson
 * sends all six fields to the server.
 */
package com.torrora.android.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's order for one purchase.
 */
public class QGOrderInfo {
    private String productOrderId;
    private String goodsId;
    private String orderSubject;
    private double amount;
    private String suggestCurrency;
    /**
     * Defaults to empty, so callbackUrl is sent even when it is never set.
     */
    private String callbackURL = "";

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public double getAmount() {
        return amount;
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so unset string fields are left out; amount
        // defaults to 0.0 and is always sent, and a NaN or infinite amount throws JSONException.
        return new JSONObject().put("orderId", productOrderId).put("goodsId", goodsId)
                .put("subject", orderSubject).put("amount", amount)
                .put("currency", suggestCurrency).put("callbackUrl", callbackURL);
    }
}
