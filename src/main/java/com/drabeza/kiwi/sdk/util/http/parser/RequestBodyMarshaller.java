package com.drabeza.kiwi.sdk.util.http.parser;

import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;

/**
 * Writes a request body. The marshaller gets the request's live headers and may add to them.
 */
public interface RequestBodyMarshaller<T> {

    ContentType getContentType();

    byte[] marshal(T data, Headers headers) throws Exception;
}
