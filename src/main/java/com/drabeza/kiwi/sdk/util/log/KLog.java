/*
 * Formats a message and writes it to Android's log at a chosen priority. The four public methods
 * differ only in that priority, and all go through log, which prefixes the message with the
 * source's simple class name.
 */
package com.drabeza.kiwi.sdk.util.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * <p>Kiwi logger. Patterns use MessageFormat placeholders ({0}, {1}...); a trailing Throwable
 * argument is logged as the exception.</p>
 */
public class KLog {

    public static void d(Object source, String tag, String pattern, Object... args) {
        log(Log.DEBUG, source, tag, pattern, args);
    }

    public static void i(Object source, String tag, String pattern, Object... args) {
        log(Log.INFO, source, tag, pattern, args);
    }

    public static void w(Object source, String tag, String pattern, Object... args) {
        log(Log.WARN, source, tag, pattern, args);
    }

    public static void e(Object source, String tag, String pattern, Object... args) {
        log(Log.ERROR, source, tag, pattern, args);
    }

    private static void log(int priority, Object source, String tag, String pattern, Object... args) {
        Throwable error = null;
        // Only the last argument is taken as the error, and it is dropped from the format
        // arguments; for example, pattern x={0} with (5, ex) formats with just 5.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            error = (Throwable) args[args.length - 1];
            args = Arrays.copyOf(args, args.length - 1);
        }
        // A Class source gives its own simple name, and a null source gives an empty one,
        // producing a bare [] prefix.
        String name = source instanceof Class ? ((Class<?>) source).getSimpleName()
                : source == null ? "" : source.getClass().getSimpleName();
        String message;
        try {
            message = "[" + name + "] " + MessageFormat.format(pattern, args);
        } catch (IllegalArgumentException e) {
            message = "[" + name + "] " + pattern;
        }
        if (error != null) {
            message += '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag, message);
    }
}
