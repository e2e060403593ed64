package com.drabeza.kiwi.sdk.util.http;

/**
 * Turns a Response into the result of Request.doGet/doPost.
 */
public interface RequestHandler<T> {

    /**
     * The result when the request failed or onSuccess threw.
     */
    T getDefaultReturnValue();

    T onSuccess(Response response) throws Exception;

    T onError(Response response);
}
