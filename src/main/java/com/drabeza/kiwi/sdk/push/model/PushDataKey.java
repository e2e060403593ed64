package com.drabeza.kiwi.sdk.push.model;

/**
 * Keys of the data (extras) received with a push message.
 */
public enum PushDataKey {
    PUSH_TYPE("pt"),
    PUSH_CONTENT_ID("c"),
    NOTIFICATION_TICKER("ticker"),
    NOTIFICATION_ALERT("alert"),
    NOTIFICATION_MESSAGE("message"),
    PUSH_ACTION("pa"),
    JSON_EXTRA("mov"),
    NOTIFICATION_OPEN_METHOD("nom");

    /**
     * Short key under which this value appears in the push extras.
     */
    String value;

    private PushDataKey(String value) {
        this.value = value;
    }

	public String getValue() {
		return value;
	}

}
