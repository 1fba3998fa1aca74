package com.oz.mobile.player;

import android.content.Intent;
import android.net.Uri;

import com.oz.mobile.event.OZDuplicateSessionEvent;
import com.oz.mobile.event.OZSystemInfoEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the player Activity under Robolectric on the channel URL -Dplayer.url and prints the
 * events posted and the bytes that reached the media player's sink once the stream has gone quiet.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {

    private volatile long lastEvent = System.currentTimeMillis();

    public void onEvent(OZSystemInfoEvent event) {
        lastEvent = System.currentTimeMillis();
        System.out.println("event " + event.getKey() + ": " + event.getValue());
    }

    public void onEvent(OZDuplicateSessionEvent event) {
        System.out.println("event OZDuplicateSessionEvent: " + event.message);
    }

    @Test
    public void start() throws Exception {
        EventBus.getDefault().register(this);
        ActivityController<OZPlayerActivity> player = Robolectric.buildActivity(OZPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("player.url")))).setup();
        File sink = new File(player.get().getFilesDir(), OZMediaPlayerSink.NAME);
        // Quiet: neither an event nor a sink byte for two seconds; a live stream stops after a minute.
        long size = -1;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && (sink.length() != size || System.currentTimeMillis() - lastEvent < 2000); ) {
            size = sink.length();
            Thread.sleep(500);
        }
        player.destroy();
        EventBus.getDefault().unregister(this);
        byte[] bytes = sink.exists() ? Files.readAllBytes(sink.toPath()) : new byte[0];
        StringBuilder sha256 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sha256.append(String.format("%02x", b));
        System.out.println("sink (" + sink + "): " + bytes.length + " bytes, sha256 " + sha256);
    }
}
