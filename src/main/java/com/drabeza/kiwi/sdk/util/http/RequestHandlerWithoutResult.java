/*
 * Adapts RequestHandler to side-effect callbacks: subclasses implement handleSuccess and
 * handleError, and every path, the default value included, returns null.
 */
package com.drabeza.kiwi.sdk.util.http;

/**
 * A handler that only acts on the response and yields null.
 */
public abstract class RequestHandlerWithoutResult implements RequestHandler<Void> {

    public abstract void handleSuccess(Response response);

    public abstract void handleError(Response response);

    @Override
    public Void getDefaultReturnValue() {
        return null;
    }

    @Override
    public Void onSuccess(Response response) {
        // handleSuccess declares no checked exception, unlike onSuccess, so subclasses must catch
        // their own.
        handleSuccess(response);
        return null;
    }

    @Override
    public Void onError(Response response) {
        handleError(response);
        return null;
    }
}
