package com.drabeza.kiwi.sdk.provider.purchase.boku.api.model;

/**
 * A Boku subscription to start: the consumer (the app install) and the SKU.
 */
public class SubscribeRequest {

    private String consumerId;
    private String sku;

    public SubscribeRequest withConsumerId(String consumerId) {
        this.consumerId = consumerId;
        return this;
    }

    public SubscribeRequest withSku(String sku) {
        this.sku = sku;
        return this;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public String getSku() {
        return sku;
    }
}
