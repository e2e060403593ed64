/*
 * Maps each body format to its MIME type string, and through OkHttp's MediaType.parse to the media
 * type a request body needs.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.squareup.okhttp.MediaType;

public enum ContentType {

    JSON("application/json"),
    AVRO_BINARY("avro/binary");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public MediaType getMediaType() {
        return MediaType.parse(value);
    }
}
