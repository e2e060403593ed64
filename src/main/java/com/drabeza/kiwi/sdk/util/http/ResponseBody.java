package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;

/**
 * Body of a Response; empty (null) when no HTTP response was received.
 */
public class ResponseBody {

    private final com.squareup.okhttp.ResponseBody body;

    public ResponseBody(com.squareup.okhttp.ResponseBody body) {
        this.body = body;
    }

    /**
     * Reads the body once through the unmarshaller; returns null when there is no body.
     */
    public <T> T asCustom(ResponseBodyUnmarshaller<T> unmarshaller) throws Exception {
        if (body == null) {
            return null;
        }
        try {
            return unmarshaller.unmarshal(body.byteStream());
        } finally {
            body.close();
        }
    }
}
