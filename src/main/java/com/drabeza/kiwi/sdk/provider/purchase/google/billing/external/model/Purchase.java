/*
 * Parses a Google Play purchase's JSON once and keeps the exact original string, because the
 * store's signature covers those bytes. Absent fields become empty strings or 0, since opt methods
 * are used, while text that is not a JSON object throws JSONException from the constructor.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the JSON the store signed, and the fields read from it.
 */
public class Purchase {

    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final int purchaseState;

    public Purchase(String originalJson) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.purchaseState = json.optInt("purchaseState");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
