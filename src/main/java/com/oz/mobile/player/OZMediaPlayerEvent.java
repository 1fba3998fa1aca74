package com.oz.mobile.player;

/** Posted on EventBus with the media player's position; OZStreamer keeps the latest. */
public class OZMediaPlayerEvent {

	public final long position;

	public OZMediaPlayerEvent(long position) {
		this.position = position;
	}
}
