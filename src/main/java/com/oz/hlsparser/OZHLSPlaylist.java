package com.oz.hlsparser;

import java.util.ArrayList;
import java.util.List;

/** A media playlist: its segments in order, and whether it is live (no #EXT-X-ENDLIST). */
public class OZHLSPlaylist {

	final List<OZHLSSegment> segments = new ArrayList<>();
	boolean live;

	/** Takes over the segments and the live flag of another playlist. */
	public void copy(OZHLSPlaylist other) {
		segments.clear();
		segments.addAll(other.segments);
		live = other.live;
	}

	public boolean isLive() {
		return live;
	}

	public int getSegmentCount() {
		return segments.size();
	}

	public OZHLSSegment getSegment(int index) {
		return segments.get(index);
	}
}
