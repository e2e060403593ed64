package com.drabeza.kiwi.sdk.sync.buffer.model;

import java.util.Comparator;
import java.util.Map;

/**
 * One stored sync task: its type and the extra data handed to the type's handler.
 */
public class SyncBufferItem {

    private Integer id;
    private SyncBufferType syncBufferType;
    private Map<String, String> extraData;

    /**
     * Order in which pending items are read: by type priority (lowest first), then by id, so that
     * the install runs before the tasks that need it.
     */
    public static Comparator<SyncBufferItem> pendingFilter() {
        return new Comparator<SyncBufferItem>() {
            @Override
            public int compare(SyncBufferItem a, SyncBufferItem b) {
                int byPriority = a.getSyncBufferType().getPriority().compareTo(b.getSyncBufferType().getPriority());
                return byPriority != 0 ? byPriority : a.getId().compareTo(b.getId());
            }
        };
    }

    public SyncBufferItem withId(Integer id) {
        this.id = id;
        return this;
    }

    public SyncBufferItem withSyncBufferType(SyncBufferType syncBufferType) {
        this.syncBufferType = syncBufferType;
        return this;
    }

    public SyncBufferItem withExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
        return this;
    }

    public Integer getId() {
        return id;
    }

    public SyncBufferType getSyncBufferType() {
        return syncBufferType;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "SyncBufferItem{id=" + id + ", syncBufferType=" + syncBufferType + ", extraData=" + extraData + '}';
    }
}
