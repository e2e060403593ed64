/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.drabeza.kiwi.sdk.sync.buffer.model;

public class InconsistentInstallStateException extends RuntimeException {

    public InconsistentInstallStateException(String message) {
        super(message);
    }
}
