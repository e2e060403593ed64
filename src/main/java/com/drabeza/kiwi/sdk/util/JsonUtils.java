/*
 * Wraps one Jackson ObjectMapper in static helpers: readValue maps text to a generic type and
 * writeValueAsString does the reverse. Each catches any exception, logs it with its stack trace
 * through KLog, and returns null.
 */
package com.drabeza.kiwi.sdk.util;

import com.drabeza.kiwi.sdk.util.log.KLog;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON conversion through one shared Jackson mapper. Failures are logged and yield null.
 */
public class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static <T> T readValue(String json, TypeReference<T> type) {
        // A null input returns null without logging, so callers cannot tell it from a parse
        // failure.
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            KLog.e(JsonUtils.class, "KIWI_SDK", "Error reading json. message={0}", e.getMessage(), e);
            return null;
        }
    }

    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            KLog.e(JsonUtils.class, "KIWI_SDK", "Error writing json. message={0}", e.getMessage(), e);
            return null;
        }
    }
}
