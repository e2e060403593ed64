/*
 * Maps each encoding constant to its Content-Encoding header token, read through getValue.
 */
package com.drabeza.kiwi.sdk.util.http;

public enum ContentEncoding {

    GZIP("gzip");

    private final String value;

    ContentEncoding(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
