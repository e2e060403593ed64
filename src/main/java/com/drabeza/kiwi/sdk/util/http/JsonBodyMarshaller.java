/*
 * Serializes any object to JSON bytes with one shared Jackson mapper and declares the JSON content
 * type. It leaves the headers untouched, so no compression happens here.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonBodyMarshaller<T> implements RequestBodyMarshaller<T> {

    private static final ObjectMapper mapper = new ObjectMapper();

    @Override
    public ContentType getContentType() {
        return ContentType.JSON;
    }

    @Override
    public byte[] marshal(T data, Headers headers) throws Exception {
        return mapper.writeValueAsBytes(data);
    }
}
