/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.drabeza.kiwi.sdk.sync.buffer.model;

public class SyncBufferRegistrationException extends RuntimeException {

    public SyncBufferRegistrationException(String message) {
        super(message);
    }
}
