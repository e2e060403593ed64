package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the properties of an Event.
 */
@Keep
@KeepClassMemberNames
public class Event implements Serializable {

    /**
     * Changing this value stops previously serialized Event instances from deserializing.
     */
    private static final long serialVersionUID = 3715021015068972611L;

    private EventType eventType;
    private String eventName;
    private Map<String, String> payload;
    private String currency;
    private String price;

    /**
     * Creates a new instance of {@link Event} with the given name.
     * @param eventName The name of the {@link Event}.
     * @return a new instance of {@link Event}.
     */
    public static Event create(String eventName) {
        // New events always start as CUSTOM; withEventType can replace that. Payload, currency and
        // price stay null until set.
        Event event = new Event();
        event.eventName = eventName;
        event.eventType = EventType.CUSTOM;
        return event;
    }

    /**
     * Sets the {@link EventType} of this event.
     * @param eventType The {@link EventType} of this event.
     * @return the updated {@link Event}.
     */
    public Event withEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    /**
     * Sets the {@code payload}.
     * @param payload The payload for this {@link Event}
     * @return the updated {@link Event}.
     */
    public Event withPayload(Map<String, String> payload) {
        // Keeps the caller's map itself, not a copy, so later addToPayload calls write into that
        // map and an unmodifiable map will throw on put.
        this.payload = payload;
        return this;
    }

    /**
     * Adds a new entry on the current {@code payload} using the provided {@code key} and {@code value}
     * @param key The {@code Key} for this pair, it can not be {@code null} or empty.
     * @param value The {@code Value} for a pair, it can not be {@code null} or empty.
     * @return the updated {@link Event}.
     */
    public Event addToPayload(String key, String value) {
        // A null, empty or whitespace-only key or value is dropped with a warning and the event is
        // returned unchanged; nothing is thrown. The check trims, but the stored key and value do
        // not, so " a " is kept as " a ".
        if (key != null && !key.trim().isEmpty()) {
            if (value != null && !value.trim().isEmpty()) {
                // The map is created lazily, as a LinkedHashMap so entries keep the order they
                // were added.
                if(payload == null) {
                    payload = new LinkedHashMap<String, String>();
                }

                // A repeated key replaces the earlier value.
                payload.put(key, value);
            } else {
                KLog.w(this, "KIWI_SDK", "Value of payload entry can not be null or empty!");
            }
        } else {
            KLog.w(this, "KIWI_SDK", "Key of payload entry can not be null or empty!");
        }

        return this;
    }

    /**
     * Sets the {@code currency}
     * @param currency The currency of this event.
     * @return the updated {@link Event}.
     */
    public Event withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Sets the {@code price}
     * @param price The price of this event.
     * @return the updated {@link Event}.
     */
    public Event withPrice(String price) {
        this.price = price;
        return this;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Event)) return false;

        Event that = (Event) o;

        return eventType == that.eventType &&
                !(currency != null ? !currency.equals(that.currency) : that.currency != null) &&
                !(eventName != null ? !eventName.equals(that.eventName) : that.eventName != null) &&
                !(payload != null ? !payload.equals(that.payload) : that.payload != null) &&
                !(price != null ? !price.equals(that.price) : that.price != null);
    }

    @Override
    public int hashCode() {
        int result = eventType != null ? eventType.hashCode() : 0;
        result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventTO{, " +
                "eventType='" + eventType + "'" +
                ", eventName='" + eventName + "'" +
                ", payload='" + payload + "'" +
                ", currency='" + currency + "'" +
                ", price='" + price + "'" +
                '}';
    }
}
