package com.drabeza.kiwi.sdk.context.system;

/**
 * Thrown when the device has no wi-fi or mobile connection.
 */
public class NetworkUnavailableException extends Exception {
}
