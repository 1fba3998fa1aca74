package com.oz.hlsparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads HLS playlists over HTTP: a master playlist into its profiles, a media playlist into its
 * segments. Relative URIs are resolved against the playlist's URL.
 */
public class OZHLSParser {

	private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

	/** Each #EXT-X-STREAM-INF with its BANDWIDTH and the URI on the line after it. */
	public static OZHLSProfiles parseProfiles(String url) throws IOException {
		OZHLSProfiles profiles = new OZHLSProfiles();
		Map<String, String> streamInf = null;
		for (String line : readLines(url)) {
			if (line.startsWith("#EXT-X-STREAM-INF:")) {
				streamInf = attributes(line);
			} else if (streamInf != null && !line.startsWith("#")) {
				profiles.profiles.add(new OZHLSProfile(Long.parseLong(streamInf.get("BANDWIDTH")), resolve(url, line)));
				streamInf = null;
			}
		}
		return profiles;
	}

	/**
	 * The segments in order, each with the #EXT-X-KEY in force for it; the playlist is live unless
	 * it has #EXT-X-ENDLIST.
	 */
	public static OZHLSPlaylist parsePlaylist(String url) throws IOException {
		OZHLSPlaylist playlist = new OZHLSPlaylist();
		long sequence = 0;
		String keyUri = null;
		String iv = null;
		List<String> lines = readLines(url);
		playlist.live = !lines.contains("#EXT-X-ENDLIST");
		for (String line : lines) {
			if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
				sequence = Long.parseLong(line.substring(line.indexOf(':') + 1));
			} else if (line.startsWith("#EXT-X-KEY:")) {
				Map<String, String> key = attributes(line);
				keyUri = "AES-128".equals(key.get("METHOD")) ? resolve(url, key.get("URI")) : null;
				iv = key.get("IV");
				if (iv != null && iv.toLowerCase().startsWith("0x")) iv = iv.substring(2);
			} else if (!line.startsWith("#")) {
				// Without an IV attribute the IV is the segment's media sequence number.
				playlist.segments.add(new OZHLSSegment(resolve(url, line), keyUri, iv != null ? iv : String.format("%032x", sequence)));
				sequence++;
			}
		}
		return playlist;
	}

	private static List<String> readLines(String url) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (!line.trim().isEmpty()) lines.add(line.trim());
			}
		}
		return lines;
	}

	private static Map<String, String> attributes(String line) {
		Map<String, String> attributes = new HashMap<>();
		Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
		while (matcher.find()) {
			attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
		}
		return attributes;
	}

	private static String resolve(String base, String uri) throws IOException {
		return new URL(new URL(base), uri).toString();
	}
}
