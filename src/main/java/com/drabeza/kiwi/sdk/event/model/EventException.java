package com.drabeza.kiwi.sdk.event.model;

/**
 * Thrown when the stored events cannot be read.
 */
public class EventException extends Exception {

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
