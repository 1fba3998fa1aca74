package com.oz.mobile.player;

import com.oz.hlsparser.OZHLSPlaylist;

/** What OZStreamer tells its player: the first segment's URI, the playlist, and that bytes are ready. */
public interface OZOnStreamEventListener {

	void newBackground(String segmentUri);

	void onCurrentPlaylist(OZHLSPlaylist playlist);

	void onStreamReady();
}
