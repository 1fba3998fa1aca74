package com.oz.hlsparser;

/** A media segment: its absolute URI and the AES-128 key URI and IV (hex digits) in force for it. */
public class OZHLSSegment {

	private final String segmentUri;
	private final String keyUri;
	private final String iv;

	OZHLSSegment(String segmentUri, String keyUri, String iv) {
		this.segmentUri = segmentUri;
		this.keyUri = keyUri;
		this.iv = iv;
	}

	public String getSegmentURI() {
		return segmentUri;
	}

	public boolean hasEncyptInfo() {
		return keyUri != null;
	}

	public String getKeyuri() {
		return keyUri;
	}

	public String getIV() {
		return iv;
	}
}
