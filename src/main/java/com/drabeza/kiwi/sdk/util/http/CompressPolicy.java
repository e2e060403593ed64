/*
 * Two compression policy constants with no data or behaviour of their own.
 */
package com.drabeza.kiwi.sdk.util.http;

public enum CompressPolicy {
    GZIP,
    GZIP_IF_BETTER
}
