/*
 * Holds one event before it is stored. create() stamps eventTime from
 * TimeUtils.currentTimeSeconds(), and the with methods fill in the other fields in a chain, as
 * EventManager.logEvent does. Ordering through compareTo uses only sequentialEventId, while equals
 * and hashCode compare every field. Two events with the same id therefore sort as equal but are
 * not equal objects.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;
import java.util.Map;

/**
 * The model object for Events.
 *
 */
@KeepGettersSetters
public class EventTO implements Serializable, Comparable {

	/**
	 * Fixed, so serialized instances can still be read after changes to the class, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7646412061092520510L;

	private Integer sequentialEventId;
	private Integer sequentialSessionId;
	private EventType eventType;
	private String externalEventType;
	private Long eventTime;
	private Map<String, String> payload;
	private String price;
	private String currency;

	@Override
	public int compareTo(Object another) {
		// Comparable is used as a raw type, so the cast throws ClassCastException when the
		// argument is not an EventTO.
		return this.compareBySequentialEventId((EventTO) another);
	}

	/**
	 * Creates a new instance. Sets the event time to the current time.
	 */
	public static EventTO create() {
		EventTO eventTO = new EventTO();
		// The time is taken once, at creation. setEventTime can overwrite it later.
		eventTO.eventTime = TimeUtils.currentTimeSeconds();
		return eventTO;
	}

	/**
	 * Each with method changes this instance and returns it, so the calls chain and no copy is
	 * made.
	 */
	public EventTO withSequentialEventId(Integer sequentialEventId) {
		this.sequentialEventId = sequentialEventId;
		return this;
	}

	public EventTO withSequentialSessionId(Integer sequentialSessionId) {
		this.sequentialSessionId = sequentialSessionId;
		return this;
	}

	public EventTO withEventType(EventType eventType) {
		this.eventType = eventType;
		return this;
	}

	public EventTO withExternalEventType(String externalEventType) {
		this.externalEventType = externalEventType;
		return this;
	}

	public EventTO withPayload(Map<String, String> payload) {
		this.payload = payload;
		return this;
	}

	public EventTO withCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public EventTO withPrice(String price) {
		this.price = price;
		return this;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public Integer getSequentialEventId() {
		return sequentialEventId;
	}

	public void setSequentialEventId(Integer sequentialEventId) {
		this.sequentialEventId = sequentialEventId;
	}

	public Integer getSequentialSessionId() {
		return sequentialSessionId;
	}

	public void setSequentialSessionId(Integer sequentialSessionId) {
		this.sequentialSessionId = sequentialSessionId;
	}

	public String getExternalEventType() {
		return externalEventType;
	}

	public void setExternalEventType(String externalEventType) {
		this.externalEventType = externalEventType;
	}

	public Long getEventTime() {
		return eventTime;
	}

	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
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

	/**
	 * Compare this object with another comparing the sequentialEventId.
	 * 
	 * @param other
	 *            the object to be compared.
	 * @return an integer value corresponding to object comparison.
	 */
	public int compareBySequentialEventId(EventTO other) {
		int comparison;
		// A null argument sorts before this one. A null id sorts first, and two null ids compare
		// as equal.
		if (other == null) {
			comparison = 1;
		} else if (this.sequentialEventId == null && other.sequentialEventId == null) {
			comparison = 0;
		} else if (this.sequentialEventId == null) {
			comparison = -1;
		} else if (other.sequentialEventId == null) {
			comparison = 1;
		} else {
			// With ids 3 and 7, Integer.compareTo returns a negative value, so 3 sorts before 7.
			// With this id null and the other 7, the branch above returns -1, so the null id comes
			// first.
			comparison = this.sequentialEventId.compareTo(other.sequentialEventId);
		}
		return comparison;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof EventTO)) {
			return false;
		}

		EventTO eventTO = (EventTO) o;

		// currency, externalEventType, payload and price are compared null-safely. eventTime and
		// both sequential ids are dereferenced directly, so this object must have them non-null,
		// or equals throws NullPointerException.
		if (currency != null ? !currency.equals(eventTO.currency) : eventTO.currency != null) {
			return false;
		}
		if (!eventTime.equals(eventTO.eventTime)) {
			return false;
		}
		// Enum constants are singletons, so comparing them by identity is enough.
		if (eventType != eventTO.eventType) {
			return false;
		}
		if (externalEventType != null ? !externalEventType.equals(eventTO.externalEventType)
				: eventTO.externalEventType != null) {
			return false;
		}
		if (payload != null ? !payload.equals(eventTO.payload) : eventTO.payload != null) {
			return false;
		}
		if (price != null ? !price.equals(eventTO.price) : eventTO.price != null) {
			return false;
		}
		if (!sequentialEventId.equals(eventTO.sequentialEventId)) {
			return false;
		}
		if (!sequentialSessionId.equals(eventTO.sequentialSessionId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from sequentialEventId and folds in each later field with the factor 31.
		// sequentialEventId, sequentialSessionId, eventType and eventTime must be non-null, or
		// this throws NullPointerException. The other four fields count as 0 when they are null.
		int result = sequentialEventId.hashCode();
		result = 31 * result + sequentialSessionId.hashCode();
		result = 31 * result + eventType.hashCode();
		result = 31 * result + (externalEventType != null ? externalEventType.hashCode() : 0);
		result = 31 * result + eventTime.hashCode();
		result = 31 * result + (payload != null ? payload.hashCode() : 0);
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (price != null ? price.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// The optional string fields and the payload are wrapped in single quotes, so a null one
		// prints as 'null'.
		return "EventTO{" + "sequentialEventId=" + sequentialEventId + ", sequentialSessionId=" + sequentialSessionId + ", eventType="
				+ eventType + ", externalEventType='" + externalEventType + '\'' + ", eventTime=" + eventTime + ", payload='" + payload
				+ '\'' + ", currency='" + currency + '\'' + ", price='" + price + '\'' + '}';
	}
}
