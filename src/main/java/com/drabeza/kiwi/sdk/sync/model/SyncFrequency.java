package com.drabeza.kiwi.sdk.sync.model;

/**
 * How often a SyncBufferType is synchronized.
 */
public enum SyncFrequency {
    HIGH_FREQUENCY,
    LOW_FREQUENCY,
    INVALID_FREQUENCY
}
