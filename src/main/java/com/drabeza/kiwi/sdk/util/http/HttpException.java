/*
 * A checked exception that carries only a message, with no cause or status code.
 */
package com.drabeza.kiwi.sdk.util.http;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
