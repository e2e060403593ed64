/*
 * Lists the kinds of sync work the buffer can hold and binds each one to a priority number, a
 * SyncFrequency and the BufferHandler class that does the work. Callers turn a stored name back
 * into a constant with getByName, which falls back to INVALID instead of throwing. INVALID has
 * priority -1, INVALID_FREQUENCY and a null handler class, so callers must check for it before
 * using the handler. Priorities are not unique: SEND_PROFILE, SEND_PRIVATE_SETTINGS,
 * SEND_SHARED_SETTINGS and SEND_TAGS all use 3.
 */
package com.drabeza.kiwi.sdk.sync.buffer.model;

import static com.drabeza.kiwi.sdk.sync.model.SyncFrequency.HIGH_FREQUENCY;
import static com.drabeza.kiwi.sdk.sync.model.SyncFrequency.INVALID_FREQUENCY;
import static com.drabeza.kiwi.sdk.sync.model.SyncFrequency.LOW_FREQUENCY;

import com.drabeza.kiwi.sdk.sync.buffer.handler.BufferHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.EventCleanupHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.EventSendHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.FeedbackSendHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.NewsletterSubscribeHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.PrivateSettingsSender;
import com.drabeza.kiwi.sdk.sync.buffer.handler.ProfileRetrieveHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.ProfileSender;
import com.drabeza.kiwi.sdk.sync.buffer.handler.SharedSettingsSender;
import com.drabeza.kiwi.sdk.sync.buffer.handler.SubscriptionRegisterHandler;
import com.drabeza.kiwi.sdk.sync.buffer.handler.TagsSender;
import com.drabeza.kiwi.sdk.sync.buffer.handler.UserInstallHandler;
import com.drabeza.kiwi.sdk.sync.model.SyncFrequency;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

@KeepClassMemberNames
public enum SyncBufferType {

    /**
     * User installed the application
     */
    INSTALL(1, HIGH_FREQUENCY, UserInstallHandler.class),

    /**
     * Retrieve user's profile.
     */
    RETRIEVE_PROFILE(2, LOW_FREQUENCY, ProfileRetrieveHandler.class),

    /**
     * Send user profile.
     */
    SEND_PROFILE(3, LOW_FREQUENCY, ProfileSender.class),

    /**
     * Send private settings.
     */
    SEND_PRIVATE_SETTINGS(3, HIGH_FREQUENCY, PrivateSettingsSender.class),

    /**
     * Send shared settings.
     */
    SEND_SHARED_SETTINGS(3, HIGH_FREQUENCY, SharedSettingsSender.class),

    /**
     * Register the user's subscription
     */
    REGISTER_SUBSCRIPTION(2, HIGH_FREQUENCY, SubscriptionRegisterHandler.class),

    /**
     * Cleanup buffered events
     */
    CLEAN_UP_EVENTS(4, LOW_FREQUENCY, EventCleanupHandler.class),

    /**
     * Send feedback
     */
    FEEDBACK(4, HIGH_FREQUENCY, FeedbackSendHandler.class),

    /**
     * Send events
     */
    SEND_EVENTS(2, HIGH_FREQUENCY, EventSendHandler.class),

    /**
     * Send tags
     */
    SEND_TAGS(3, HIGH_FREQUENCY, TagsSender.class),

    /**
     * Subscribe to newsletter
     */
    NEWSLETTER_SUBSCRIBE(4, HIGH_FREQUENCY, NewsletterSubscribeHandler.class),

    /**
     * Reserved constant, shouldn't be used as a valid SyncBufferType
     */
    INVALID(-1, INVALID_FREQUENCY, null);

    /* Handler priority */
    int priority;

    /* Sync frequency */
    SyncFrequency frequency;

    /* Sync buffer handler */
    Class<? extends BufferHandler> syncBufferHandlerClass;

    /**
     * Each constant passes its own three values here, and they are stored unchanged.
     */
    SyncBufferType(int priority, SyncFrequency frequency, Class<? extends BufferHandler> syncBufferHandlerClass) {
        this.priority = priority;
        this.frequency = frequency;
        this.syncBufferHandlerClass = syncBufferHandlerClass;
    }

    /**
     * Boxes the int into an Integer, so the result is never null; for INVALID it is -1.
     */
    public Integer getPriority() {
        return priority;
    }

    public SyncFrequency getFrequency() {
        return frequency;
    }

    /**
     * Returns null only for INVALID, since every other constant names a handler class.
     */
    public Class<? extends BufferHandler> getSyncBufferHandler() {
        return syncBufferHandlerClass;
    }

    /**
     * Scans values() in declaration order and compares each name() exactly, including case;
     * "SEND_TAGS" gives SEND_TAGS, while "send_tags", an unknown name or null gives INVALID,
     * because name().equals(null) is false. Renaming a constant makes strings stored under the old
     * name resolve to INVALID.
     */
    public static SyncBufferType getByName(String syncBufferTypeAsString) {
        for (SyncBufferType syncBufferType : SyncBufferType.values()) {
            if (syncBufferType.name().equals(syncBufferTypeAsString)) {
                return syncBufferType;
            }
        }
        return INVALID;
    }

    @Override
    public String toString() {
        // Prints the handler's simple class name, or the text "null" for INVALID, so this never
        // dereferences the missing class.
        return "SyncBufferType{" +
                "name=" + name() +
                ", priority=" + priority +
                ", frequency=" + frequency +
                ", syncBufferHandlerClass=" + (syncBufferHandlerClass != null ? syncBufferHandlerClass.getSimpleName() : "null") +
                '}';
    }
}
