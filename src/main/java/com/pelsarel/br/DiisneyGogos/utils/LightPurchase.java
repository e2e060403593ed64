package com.pelsarel.br.DiisneyGogos.utils;

import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;

/**
 * The fields of a Google Play purchase that the game reads, sent to Unity as JSON (Gson).
 */
public class LightPurchase {

    private final String orderId;
    private final String sku;
    private final int purchaseState;

    public LightPurchase(Purchase purchase) {
        this.orderId = purchase.getOrderId();
        this.sku = purchase.getSku();
        this.purchaseState = purchase.getPurchaseState();
    }
}
