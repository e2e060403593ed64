/*
 * Wraps a known value in a Future whose result is that value; the wrapped task does nothing and is
 * returned without being run, so the future completes only once a caller runs it.
 */
package com.drabeza.kiwi.sdk.util;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class FutureHelper {

    public static <T> Future<T> createFuture(Class<T> clazz, T value) {
        return new FutureTask<T>(new Runnable() {
            @Override
            public void run() {
                // Empty
            }
        }, value);
    }
}
