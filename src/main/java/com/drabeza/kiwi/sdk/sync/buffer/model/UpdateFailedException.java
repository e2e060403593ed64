package com.drabeza.kiwi.sdk.sync.buffer.model;

/**
 * A remote update failed.
 */
public class UpdateFailedException extends Exception {
}
