/*
 * Starts an OZStreamer on the Intent's URL when created. Once the streamer calls back that the
 * stream is ready, the activity gives it a file sink and starts feeding. onDestroy shuts the
 * streamer down.
 */
package com.oz.mobile.player;

import android.app.Activity;
import android.os.Bundle;

import com.oz.hlsparser.OZHLSPlaylist;

import java.io.IOException;
import java.net.MalformedURLException;

/** Plays the channel whose URL is the Intent's data: OZStreamer feeds the media player's stream. */
public class OZPlayerActivity extends Activity implements OZOnStreamEventListener {

	private OZStreamer streamer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			streamer = new OZStreamer(getIntent().getDataString(), this, -1, null);
		} catch (MalformedURLException e) {
			// A malformed URL fails creation outright, so streamer is never left null for
			// onStreamReady or onDestroy.
			throw new RuntimeException(e);
		}
		streamer.start();
	}

	public void newBackground(String segmentUri) {
	}

	public void onCurrentPlaylist(OZHLSPlaylist playlist) {
	}

	public void onStreamReady() {
		try {
			streamer.setMediaplayerOutputStream(new OZMediaPlayerSink(this));
		} catch (IOException e) {
			// If the sink file cannot be opened, feeding is never started.
			return;
		}
		streamer.startFeedingMediaplayer();
	}

	@Override
	protected void onDestroy() {
		streamer.shutdown();
		super.onDestroy();
	}
}
