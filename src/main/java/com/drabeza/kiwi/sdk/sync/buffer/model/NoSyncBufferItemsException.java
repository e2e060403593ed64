package com.drabeza.kiwi.sdk.sync.buffer.model;

/**
 * The sync buffer holds no item.
 */
public class NoSyncBufferItemsException extends Exception {
}
