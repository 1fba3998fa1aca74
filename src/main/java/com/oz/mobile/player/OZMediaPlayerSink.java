/*
 * Stand-in for a device, the media player: the plainest sink that keeps the bytes it is fed, in the
 * file NAME of the app's files folder.
 */
package com.oz.mobile.player;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OZMediaPlayerSink extends FileOutputStream {

	public static final String NAME = "mediaplayer_sink.ts";

	public OZMediaPlayerSink(Context context) throws FileNotFoundException {
		super(new File(context.getFilesDir(), NAME));
	}
}
