/*
 * Overrides every with-method of the parent with a narrower return type. A chain started on a
 * RestoreSubscriptionCommand keeps that static type and so selects the restore overload of
 * KiwiSubscription.register.
 */
package com.drabeza.kiwi.sdk.api.model;

/**
 * A purchase to restore: a {@link RegisterSubscriptionCommand} sent to the restore endpoint.
 */
public class RestoreSubscriptionCommand extends RegisterSubscriptionCommand {

    @Override
    public RestoreSubscriptionCommand withReceiptData(String receiptData) {
        // The cast cannot fail, because the parent returns this, which is a
        // RestoreSubscriptionCommand. Any with-method added to the parent must be overridden here
        // too, or a chain through it drops to the parent type.
        return (RestoreSubscriptionCommand) super.withReceiptData(receiptData);
    }

    @Override
    public RestoreSubscriptionCommand withSku(String sku) {
        return (RestoreSubscriptionCommand) super.withSku(sku);
    }

    @Override
    public RestoreSubscriptionCommand withSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        return (RestoreSubscriptionCommand) super.withSubscriptionPlatform(subscriptionPlatform);
    }

    @Override
    public RestoreSubscriptionCommand withSubscriptionType(SubscriptionType subscriptionType) {
        return (RestoreSubscriptionCommand) super.withSubscriptionType(subscriptionType);
    }

    @Override
    public RestoreSubscriptionCommand withTransactionId(String transactionId) {
        return (RestoreSubscriptionCommand) super.withTransactionId(transactionId);
    }
}
