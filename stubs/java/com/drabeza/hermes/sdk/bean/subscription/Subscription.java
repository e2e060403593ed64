// Stand-in for the Hermes SDK's carrier subscription, as read from a flow response.
package com.drabeza.hermes.sdk.bean.subscription;

public interface Subscription {

    Double getPrice();

    String getCurrency();
}
