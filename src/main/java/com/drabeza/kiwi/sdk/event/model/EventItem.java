/*
 * Converts one EventTO into the flat, Serializable entry carried in a bundle's event list. All
 * values are copied in the constructor and exposed only through getters, so an item does not
 * change after it is built.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.util.JsonUtils;

import java.io.Serializable;

/**
 * Wire form of an {@link EventTO} inside an {@link EventBundle}: the type by name and the payload
 * as a JSON string.
 */
public class EventItem implements Serializable {

    private String type;
    private Long eventTime;
    private Integer eventSequentialId;
    private Integer sessionSequentialId;
    private String externalAppType;
    private String payload;
    private String currency;
    private String price;

    /**
     * The payload map is turned into JSON text here, so later changes to the event's map do not
     * reach the item; a null payload stays null instead of becoming the JSON text null.
     */
    public EventItem(EventTO event) {
        this.type = event.getEventType().name();
        this.eventTime = event.getEventTime();
        this.eventSequentialId = event.getSequentialEventId();
        this.sessionSequentialId = event.getSequentialSessionId();
        this.externalAppType = event.getExternalEventType();
        this.payload = event.getPayload() == null ? null : JsonUtils.writeValueAsString(event.getPayload());
        this.currency = event.getCurrency();
        this.price = event.getPrice();
    }

    public String getType() {
        return type;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public Integer getEventSequentialId() {
        return eventSequentialId;
    }

    public Integer getSessionSequentialId() {
        return sessionSequentialId;
    }

    public String getExternalAppType() {
        return externalAppType;
    }

    public String getPayload() {
        return payload;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }
}
