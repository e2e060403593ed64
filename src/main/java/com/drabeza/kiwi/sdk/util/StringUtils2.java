package com.drabeza.kiwi.sdk.util;

/**
 * String helpers of the SDK (named apart from commons-lang3 StringUtils).
 */
public class StringUtils2 {

    /**
     * Returns the value as text, or an empty string for null.
     */
    public static String nullSafe(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Returns the value as text, or null for null.
     */
    public static String toStringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
