/*
 * Maps the outcome to a flag: true only from onSuccess, and false both from onError and from the
 * default value.
 */
package com.drabeza.kiwi.sdk.util.http;

/**
 * Yields whether the request succeeded.
 */
public class BooleanRequestHandler implements RequestHandler<Boolean> {

    @Override
    public Boolean getDefaultReturnValue() {
        return false;
    }

    @Override
    public Boolean onSuccess(Response response) {
        return true;
    }

    @Override
    public Boolean onError(Response response) {
        return false;
    }
}
