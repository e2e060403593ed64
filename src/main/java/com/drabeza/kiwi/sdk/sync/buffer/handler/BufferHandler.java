package com.drabeza.kiwi.sdk.sync.buffer.handler;

import android.content.Context;

import java.util.Map;

/**
 * The handlers shown read fields that initialize sets, so sync must not run before initialize.
 */
public interface BufferHandler {

    /**
     * Initialize this handler with the current application context.
     * 
     * @param appContext The application context.
     */
    void initialize(Context appContext);

    /**
     * Sync the given data.
     *
     * @param data The data to be synced.
     * @return the result this handler reports for the sync
     */
    boolean sync(Map<String, String> data);
}
