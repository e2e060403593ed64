/*
 * Fluent builder over a mutable map of HTTP header names to values, used to collect the Kiwi and
 * content headers a request sends.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Headers {

    private Map<String, String> headers;

    private Headers() {
        this.headers = new HashMap<String, String>();
    }

    public static Headers create() {
        return new Headers();
    }

    /**
     * Merges this object's entries into the other Headers' map and adopts that map, so on a shared
     * key this object's value wins: old {A=1,B=2} plus this {B=9} gives {A=1,B=9}. Both objects
     * then share one map, so later puts show in both.
     */
    public Headers putAll(Headers oldHeaders) {
        Map<String, String> oldHeadersMap = oldHeaders.toMap();
        oldHeadersMap.putAll(headers);
        headers = oldHeadersMap;
        return this;
    }

    public Headers withApplicationKey(String applicationKey) {
        headers.put("x-kiwi-application-key", applicationKey);
        return this;
    }

    public Headers withContentType(ContentType contentType) {
        headers.put("Content-Type", contentType.getValue());
        return this;
    }

    public Headers withAvroSchemaVersion(int version) {
        headers.put("x-kiwi-avro-schema-version", String.valueOf(version));
        return this;
    }

    /**
     * Adds or replaces the Content-Encoding value with the enum's string.
     */
    public Headers withContentEnconding(ContentEncoding contentEncoding) {
        headers.put("Content-Encoding", contentEncoding.getValue());
        return this;
    }

    /**
     * Returns the live map, not a copy; changes to it change these headers.
     */
    public Map<String, String> toMap() {
        return this.headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
