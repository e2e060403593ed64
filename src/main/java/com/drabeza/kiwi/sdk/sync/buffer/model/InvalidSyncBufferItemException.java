package com.drabeza.kiwi.sdk.sync.buffer.model;

/**
 * The item has no type or its type has no handler, so it can never be synchronized.
 */
public class InvalidSyncBufferItemException extends Exception {

    private final SyncBufferItem syncBufferItem;

    public InvalidSyncBufferItemException(SyncBufferItem syncBufferItem) {
        super("Invalid sync buffer item: " + syncBufferItem);
        this.syncBufferItem = syncBufferItem;
    }

    public SyncBufferItem getSyncBufferItem() {
        return syncBufferItem;
    }
}
