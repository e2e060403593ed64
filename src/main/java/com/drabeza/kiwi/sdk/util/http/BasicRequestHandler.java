/*
 * Hands back the Response unchanged. An error response is also stored, so a later
 * getDefaultReturnValue returns it instead of the blank Response created at construction.
 */
package com.drabeza.kiwi.sdk.util.http;

/**
 * Yields the Response itself, the failed one included.
 */
public class BasicRequestHandler implements RequestHandler<Response> {

    private Response response = new Response();

    @Override
    public Response getDefaultReturnValue() {
        return response;
    }

    @Override
    public Response onSuccess(Response response) {
        return response;
    }

    @Override
    public Response onError(Response response) {
        this.response = response;
        return response;
    }
}
