/*
 * Runs the HLS parser on playlists served by a fresh LoopbackServer for each test. One test uses a
 * master playlist whose variant URIs must be resolved and chosen by bandwidth. The other uses a
 * media playlist whose keys, IVs and live state must be attached to each segment.
 */
package com.oz.hlsparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OZHLSParserTest {

    private LoopbackServer server;

    @Before
    public void start() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void masterPlaylistGivesResolvedProfilesAndTheClosestBandwidth() throws Exception {
        // The variants use a relative path, an absolute path and a full URL. The list also has a
        // blank line, a quoted comma in CODECS and a BANDWIDTH that is not the first attribute.
        server.put("/tv/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=300000,CODECS=\"avc1.42e00a,mp4a.40.2\",RESOLUTION=416x234\n"
                + "low/index.m3u8\n\n"
                + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=1300000\n/mid.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=4000000\n" + server.url("/high.m3u8") + "\n");
        OZHLSProfiles profiles = OZHLSParser.parseProfiles(server.url("/tv/master.m3u8"));
        // The picks match the nearest BANDWIDTH with the argument in thousands. 1000 is 300000
        // from mid and 700000 from low; 500 is 200000 from low; 3000 is 1000000 from high against
        // 1700000 from mid.
        assertEquals(server.url("/mid.m3u8"), profiles.getClosest(1000).geturl());
        assertEquals(server.url("/tv/low/index.m3u8"), profiles.getClosest(500).geturl());
        assertEquals(server.url("/high.m3u8"), profiles.getClosest(3000).geturl());
    }

    @Test
    public void livePlaylistGivesSegmentsWithTheKeyAndIvInForce() throws Exception {
        // The first key URI's comma sits inside quotes and must not split attributes. A key stays
        // in force until the next EXT-X-KEY, and METHOD=NONE ends encryption.
        String media = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:26\n"
                + "#EXTINF:4.0,\nclear.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/keys/k.key?token=a,b\"\n"
                + "#EXTINF:4.0,\nseq27.ts\n#EXTINF:4.0,\nhttp://127.0.0.1:1/seq28.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"k2.key\",IV=0X000102030405060708090A0B0C0D0E0F\n"
                + "#EXTINF:4.0,\nseq29.ts\n"
                + "#EXT-X-KEY:METHOD=NONE\n#EXTINF:4.0,\nseq30.ts\n";
        server.put("/live/index.m3u8", media);
        OZHLSPlaylist playlist = new OZHLSPlaylist();
        playlist.copy(OZHLSParser.parsePlaylist(server.url("/live/index.m3u8")));

        assertTrue(playlist.isLive());
        assertEquals(5, playlist.getSegmentCount());
        assertEquals(server.url("/live/clear.ts"), playlist.getSegment(0).getSegmentURI());
        assertFalse(playlist.getSegment(0).hasEncyptInfo());
        OZHLSSegment second = playlist.getSegment(1);
        assertTrue(second.hasEncyptInfo());
        assertEquals(server.url("/keys/k.key?token=a,b"), second.getKeyuri());
        // With no IV attribute, the IV is the media sequence number: 26 plus index 1 gives 27, hex
        // 1b, padded to 32 digits.
        assertEquals("0000000000000000000000000000001b", second.getIV());
        assertEquals("http://127.0.0.1:1/seq28.ts", playlist.getSegment(2).getSegmentURI());
        assertEquals("0000000000000000000000000000001c", playlist.getSegment(2).getIV());
        assertEquals(server.url("/live/k2.key"), playlist.getSegment(3).getKeyuri());
        assertEquals("000102030405060708090A0B0C0D0E0F", playlist.getSegment(3).getIV());
        assertFalse(playlist.getSegment(4).hasEncyptInfo());

        // Adding EXT-X-ENDLIST turns the same list into a non-live one.
        server.put("/live/index.m3u8", media + "#EXT-X-ENDLIST\n");
        assertFalse(OZHLSParser.parsePlaylist(server.url("/live/index.m3u8")).isLive());
    }
}
