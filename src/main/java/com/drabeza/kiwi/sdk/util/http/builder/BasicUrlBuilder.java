/*
 * Builds a URL in a StringBuilder and tracks whether a query has started, so each added parameter
 * is preceded by ? the first time and by & after that.
 */
package com.drabeza.kiwi.sdk.util.http.builder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Appends URL-encoded query parameters to a base URL. Parameters with a null value are left out.
 */
public class BasicUrlBuilder {

    private final StringBuilder url;
    private boolean hasQuery;

    public BasicUrlBuilder(String base) {
        this.url = new StringBuilder(base);
        // A base that already holds ? counts as started; for example, base a?x=1 plus (y, 2) gives
        // a?x=1&y=2.
        this.hasQuery = base.contains("?");
    }

    public BasicUrlBuilder addQueryParameter(String name, String value) {
        if (value != null) {
            url.append(hasQuery ? '&' : '?').append(encode(name)).append('=').append(encode(value));
            hasQuery = true;
        }
        return this;
    }

    public String build() {
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
