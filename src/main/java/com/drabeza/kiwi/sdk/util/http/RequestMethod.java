/*
 * The two HTTP methods, GET and POST, as plain constants.
 */
package com.drabeza.kiwi.sdk.util.http;

public enum RequestMethod {
    GET,
    POST
}
