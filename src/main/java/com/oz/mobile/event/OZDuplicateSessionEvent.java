package com.oz.mobile.event;

/** Posted on EventBus when the stream's key is refused because another session holds it. */
public class OZDuplicateSessionEvent {

	public final String message;

	public OZDuplicateSessionEvent(String message) {
		this.message = message;
	}
}
