/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.drabeza.kiwi.sdk.sync.buffer.model;

public class InstallHandlingException extends Exception {

    public InstallHandlingException(String message) {
        super(message);
    }
}
