package com.oz.mobile.event;

/** A progress or state report posted on EventBus: a key such as "PROGRESS" or "BUFFER" and its value. */
public class OZSystemInfoEvent {

	private final String key;
	private final String value;

	public OZSystemInfoEvent(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
