// Stand-in for the Hermes SDK's phone lookup result: the number's carrier id, null when unknown.
package com.drabeza.hermes.sdk.bean.response;

public class ParsePhoneResponse {

    private final Long carrierId;

    public ParsePhoneResponse(Long carrierId) {
        this.carrierId = carrierId;
    }

    public Long getCarrierId() {
        return carrierId;
    }
}
