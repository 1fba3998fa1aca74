package com.oz.hlsparser;

/** One variant stream of a master playlist: its bandwidth in bit/s and its playlist's URL. */
public class OZHLSProfile {

	final long bandwidth;
	private final String url;

	OZHLSProfile(long bandwidth, String url) {
		this.bandwidth = bandwidth;
		this.url = url;
	}

	public String geturl() {
		return url;
	}
}
