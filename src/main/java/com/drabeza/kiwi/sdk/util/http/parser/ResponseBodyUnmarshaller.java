package com.drabeza.kiwi.sdk.util.http.parser;

import java.io.InputStream;

/**
 * Reads a response body.
 */
public interface ResponseBodyUnmarshaller<T> {

    T unmarshal(InputStream body) throws Exception;
}
