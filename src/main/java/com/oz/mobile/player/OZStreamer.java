/*
 * Downloads an HLS stream on its own thread and passes the segment bytes, decrypted when a key is
 * given, into a circular byte buffer that a second feeder thread empties into the player's output
 * stream. run() parses the master playlist, keeps the profile returned by getClosest(1000) and
 * calls stream(), which fetches that profile's media playlist and walks its segments over HTTP.
 * For a live playlist, OZPlayListFetchThread refreshes the shared playlist under playlistLock
 * while stream() loops. BUFFER events from the EventBus slow reading down, and shutdown() sets
 * kill, stops the helper threads and closes the buffer. setMediaplayerOutputStream must be called
 * before startFeedingMediaplayer, because the feeder writes to that stream.
 */
package com.oz.mobile.player;

import android.net.Uri;

import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.hlsparser.OZHLSProfile;
import com.oz.hlsparser.OZHLSProfiles;
import com.oz.hlsparser.OZHLSSegment;
import com.oz.mobile.event.OZDuplicateSessionEvent;
import com.oz.mobile.event.OZSystemInfoEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

import com.Ostermiller.util.CircularByteBuffer;

public class OZStreamer extends Thread {

	private static final String TAG = "OZStreamer";
	/**
	 * Set in run() from the parsed profiles; getHLSPlaylist() reads its URL on every fetch,
	 * including the refresh thread's fetches.
	 */
	private OZHLSProfile playlistProfile;
	/**
	 * Content length of the current segment response, used as the denominator of every progress
	 * value.
	 */
	private long currentContentLength;
	/**
	 * Destination of the feeder thread, given through setMediaplayerOutputStream.
	 */
	OutputStream mediaplayerOutputStream;
	
	/**
	 * Built in setUpDecryptionScheme and re-initialised with each segment's IV, so segments that
	 * share a key URI reuse one cipher.
	 */
	private PaddedBufferedBlockCipher decryptCipher;
	private KeyParameter decryptKey;
	/**
	 * Stop flag read by the segment loop, both copy loops and the feeder thread; set by shutdown()
	 * and by any read, write or decrypt failure.
	 */
	boolean kill = false;

	private String channelUrl;
	/**
	 * Taken from the first playlist; it selects the buffer threshold, the first segment and
	 * whether stream() loops after one pass.
	 */
	private boolean liveStream = false;
	private OZPlayListFetchThread playlistFetchThread;
	/**
	 * This class sets it only in startFeedingMediaplayer.
	 */
	public boolean isFeeding = false;

	/**
	 * Becomes true once a key has loaded and is not reset, so from then on every segment goes
	 * through decrypt().
	 */
	private boolean decrypt = false;

	/**
	 * Key URI of the key last loaded; a segment with a different key URI triggers a new download.
	 */
	private String oldKey = "";
	/**
	 * Bytes written for the current segment; reset when each segment's copy starts.
	 */
	private long totalWritten = 0;
	/**
	 * Makes onCurrentPlaylist and onStreamReady fire once per run, right after the first bytes
	 * reach the buffer.
	 */
	private boolean mediaplayerStarted = false;

	/**
	 * Guards the copy between freshPlayList and ozHLSPlaylist, so neither thread sees a
	 * half-copied playlist.
	 */
	private final Object playlistLock = new Object();
	private OZHLSPlaylist freshPlayList;

	/**
	 * Key bytes as text, each signed decimal value prefixed by a dot; used only in the decrypt
	 * failure message.
	 */
	private String lastkey;

	/**
	 * Last totalWritten / 200000 bucket reported by decrypt(); it is not reset between segments.
	 */
	private long lastReportedSegmentProgress;
	 /**
	  * Group 1 is the scheme, group 2 the host part and group 3 the path from the first slash on;
	  * stream() swaps group 2 for cacheNode.
	  */
	 private final static Pattern URL_PATTERN = Pattern.compile("(^\\w+)://([^/]+)(/.+)");

	private String cacheNode = null;
	
	/**
	 * Live threshold for the keep-alive window: reading slows while buffer is strictly between
	 * 27000 and 30000.
	 */
	private static final long LIVE_STREAM_BUFFER_SIZE = 27000;
	/**
	 * On-demand threshold: the window runs strictly between 60000 and 63000.
	 */
	private static final long COLLECTION_STREAM_BUFFER_SIZE = 60000;
	private static final int KEEP_ALIVE_SLEEP = 150;
	/**
	 * Read chunk of decrypt(); the output array has the same size, since a CBC update never yields
	 * more bytes than it was given here.
	 */
	private static final int ENCRYPTED_BUFFER_SIZE = 65536;
	/**
	 * readKey reads one byte past this, so a longer key can be detected and rejected.
	 */
	private static final int MAX_KEY_LENGTH = 32;
	/**
	 * Capacity in bytes of the buffer between the download loop and the feeder thread.
	 */
	private final static int CIRCULAR_BUFFER_SIZE = 3072000;
	/**
	 * Index to start from on the first pass; -1 means none, and stream() resets it to -1 once
	 * used.
	 */
	private int seekToSegment;
	private long streamBufferSize;
	/**
	 * Last value carried by a BUFFER event, compared against streamBufferSize to throttle reads.
	 */
	private long buffer;

	/**
	 * Working copy that stream() iterates; refreshed from freshPlayList at the start of each pass.
	 */
	private OZHLSPlaylist ozHLSPlaylist;

	private Thread feederthread;

	private final OZOnStreamEventListener onStreamEventListener;

	private int segmentCount;

	/**
	 * Segments finished in this run; each adds 10000 to the posted Buffered value.
	 */
	private int segmentCountStreamed;

	private Thread imageFetchThread;

	/**
	 * stream() writes to its output stream and the feeder reads its input stream;
	 * cleanCircularBufferResources sets it to null.
	 */
	CircularByteBuffer circularBuffer = new CircularByteBuffer(CIRCULAR_BUFFER_SIZE); 
	
	private static final int BUFFER_SIZE = 65536;

	private static final int PLAYER_FEEDER_BUFFER = 19456;

	/**
	 * Rejects an empty URL up front and registers with the EventBus so both onEvent methods
	 * receive events; run() unregisters when it ends.
	 */
	public OZStreamer(String channelUrl, final OZOnStreamEventListener onStreamEventListener, int seekToSegment, String cacheNode) throws MalformedURLException {

		if(channelUrl.isEmpty()) throw new MalformedURLException("Empty url has been sent to streamer for playback that is illegal value");
		this.channelUrl = channelUrl;
		this.cacheNode = cacheNode;

		this.onStreamEventListener = onStreamEventListener	;
		this.seekToSegment = seekToSegment;

		EventBus.getDefault().register(this);
	}

    public boolean isRunning() {
        return !kill;
    }

	public void run() {

		EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "OZStreamer run()"));
		totalWritten = 0;
		mediaplayerStarted = false;
		try {

			try {
				EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "OZHLSParser.parseProfiles " + channelUrl));
				OZHLSProfiles profiles = OZHLSParser.parseProfiles(channelUrl);
				EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "OZHLSParser.parseProfiles DONE"));
				// Keeps the profile closest to 1000 as returned by OZHLSProfiles.
				playlistProfile = profiles.getClosest(1000);
				EventBus.getDefault().post(new OZSystemInfoEvent("Playlist", playlistProfile.geturl()));

			} catch (Exception e) {
				// If even posting the failure throws, the run ends; otherwise stream() is still
				// tried after a parse failure.
				try {
					 EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "OZHLSParser.parseProfile Exception " + e.toString()));
				} catch (Exception ex) {
					return;
				}
			}
			stream();
		} catch (Exception e) {
		} finally{
			  // Runs on every exit from run(), so events stop arriving once streaming ends.
			  EventBus.getDefault().unregister(this);
		}
		
	}

	/**
	 * This method gets called when Event Bus posts the Media Player Feeder
	 * position This helps determining the buffering point for movie.
	 */
	public void onEvent(OZMediaPlayerEvent event) {
		mediaplayerPosition = event.position;
	}

	/**
	 * This method gets called when Event Bus posts system info; a BUFFER
	 * event carries the current player buffer level used to throttle reading.
	 */
	public void onEvent(OZSystemInfoEvent event) {
		// A value that is not a number makes parseLong throw, and buffer keeps its old value.
		if(event.getKey().equals("BUFFER")){
			buffer = Long.parseLong(event.getValue());
		}

	}

	private long mediaplayerPosition;
	/**
	 * Fetches the media playlist, then makes one pass over its segments for on-demand content, or
	 * loops for live content, resuming after the last segment handled. Each segment is downloaded,
	 * decrypted if a key is set, and written to the circular buffer.
	 */
	private void stream() {

		EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "stream()"));

		byte buf[] = new byte[BUFFER_SIZE];

		// After cleanCircularBufferResources has run, there is nothing to write to, so nothing is
		// streamed.
		if(circularBuffer == null) return;
		OutputStream outputStream = circularBuffer.getOutputStream();

		URL url = null;
		InputStream is = null;

		int currentSegment = 0;
		// One-shot flag, so newBackground is called only for the first segment reached in this
		// run.
		int bg = 1;
		ozHLSPlaylist = new OZHLSPlaylist();
		// URI of the last segment written or skipped; later passes resume right after it.
		String startSegment = null;

		segmentCountStreamed = 0;

		try {
			// An IOException on the first fetch ends streaming before any segment is read.
			freshPlayList = getHLSPlaylist();
			liveStream = freshPlayList.isLive()  ;

		} catch (IOException e) {
			return;
		}

		if (liveStream) {
			// Passing freshPlayList lets the fetch thread overwrite that same object in place.
			playlistFetchThread = new OZPlayListFetchThread(freshPlayList);

			playlistFetchThread.start();
		}

		while (!kill) {

			// copy the latest fetched playlist under the lock
			synchronized (playlistLock) {

				// Copying under the lock gives this pass a stable snapshot while the fetch thread
				// keeps refreshing.
				ozHLSPlaylist.copy(freshPlayList);
			}

			displaySegmentBufferInformation(ozHLSPlaylist);

			if(ozHLSPlaylist!=null)
				segmentCount = ozHLSPlaylist.getSegmentCount();

					if (liveStream)
						streamBufferSize = LIVE_STREAM_BUFFER_SIZE;
					else streamBufferSize = COLLECTION_STREAM_BUFFER_SIZE;

				// Pick the segment to start from
				if (seekToSegment != -1) {
					currentSegment = seekToSegment;
					seekToSegment = -1;
				} else if (startSegment == null) {
					if (liveStream) {
						currentSegment = ozHLSPlaylist.getSegmentCount() - 3;
					} else {
						currentSegment = 0;
					}
				} else {
					String lastSegment = ozHLSPlaylist.getSegment(ozHLSPlaylist.getSegmentCount() - 1).getSegmentURI();
					// The refreshed playlist has nothing new yet, so wait 3 s and copy it again.
					if (startSegment.equals(lastSegment)) {
						try {
							EventBus.getDefault().post(new OZSystemInfoEvent("Last segment buffered", "sleeping 3000 - " + new Date().toString()));
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					// If startSegment has left the live window, no match is found and the pass
					// restarts from index 0; a match at index 5 resumes at 6.
					currentSegment = 0;
					for (int i = 0; i < ozHLSPlaylist.getSegmentCount(); i++) {
						OZHLSSegment tmpSegment = ozHLSPlaylist.getSegment(i);
						if (tmpSegment.getSegmentURI().equals(startSegment)) {
							currentSegment = i + 1;
							break;
						}
					}
				}

                String segmentUri = null;
				// Process all downloaded segments:
                int segmentCount = ozHLSPlaylist.getSegmentCount();
                for (int i = currentSegment; i < segmentCount; i++) {
					if(kill)break;
                    OZHLSSegment segment = ozHLSPlaylist.getSegment(i);

                    if (segment.hasEncyptInfo()) {
                        // A segment whose key did not load is skipped, not written undecrypted.
                        if (!setUpDecryptionScheme(Uri.parse(segment.getKeyuri()), segment.getIV())) {
                            // Recording the skipped segment moves the next live pass past it
                            // instead of retrying it.
                            startSegment = segment.getSegmentURI();
                            continue;
                        }
                    }

					segmentUri = segment.getSegmentURI();
					Matcher matcher = URL_PATTERN.matcher(segmentUri);
					if(cacheNode !=null && matcher.find()){

						 String protocol = matcher.group(1);
						 String path = matcher.group(3);
						 segmentUri = protocol+"://"+cacheNode+path;

					}

					try {
						url = new URL(segmentUri);
						EventBus.getDefault().post(new OZSystemInfoEvent("Current Segment", url.toString()));
					} catch (MalformedURLException ex) {
					}

					if(bg==1){
					onStreamEventListener.newBackground(segment.getSegmentURI());
					bg =0;
					}

					try {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Redirects are handled by hand: only a 307 is followed, by one request to
						// the Location URL, and any other code reads the first response.
						conn.setInstanceFollowRedirects(false);
						conn.setUseCaches(false);
						conn.connect();

						int responseCode = conn.getResponseCode();
						if(responseCode == 307){
							// Get the redirect url from the Location header field
							String newUrl = conn.getHeaderField("Location");
							// Open the new connection again
							url = new URL(newUrl);

							EventBus.getDefault().post(new OZSystemInfoEvent("Redirect", url.toString()));

							conn.disconnect();

							String[]  urlParts = url.toString().split("/");
							EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Stream Segment 0("+urlParts[2]+"..."+urlParts[urlParts.length-1]+")" + new Date()));
							HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();

							currentContentLength = conn2.getContentLength();
							is = new BufferedInputStream(conn2.getInputStream());
						}else {

							String[]  urlParts = url.toString().split("/");
							EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Stream Segment 1("+urlParts[urlParts.length-1]+")" + new Date()));

							currentContentLength = conn.getContentLength();
							is = new BufferedInputStream(conn.getInputStream());
						}


					} catch (Exception e) {
						// One retry after 1 s with the same request logic; if it fails too, the
						// whole streamer shuts down.
						EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Segment read failed try again " + e));
						try {
							Thread.sleep(1000);

							url = new URL(segmentUri);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();

							conn.setInstanceFollowRedirects(false);
							conn.connect();
							int responseCode = conn.getResponseCode();
							if(responseCode == 307){
								// Get the redirect url from the Location header field
								String newUrl = conn.getHeaderField("Location");
								// Open the new connection again
								url = new URL(newUrl);
								EventBus.getDefault().post(new OZSystemInfoEvent("Redirect", url.toString()));

								conn.disconnect();

								String[]  urlParts = url.toString().split("/");
								EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Stream Segment 2("+urlParts[2]+"..."+urlParts[urlParts.length-1]+")" + new Date()));
								HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();

								currentContentLength = conn2.getContentLength();
								is = new BufferedInputStream(conn2.getInputStream());
							}else {


								String[]  urlParts = url.toString().split("/");
								EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Stream Segment 3("+urlParts[urlParts.length-1]+")" + new Date()));


								currentContentLength = conn.getContentLength();
								is = new BufferedInputStream(conn.getInputStream());
							}

						} catch (Exception ee) {
							EventBus.getDefault().post(new OZSystemInfoEvent("FAILED", "After second try to get segment"));

							shutdown();
						}
					}

					// The path depends only on whether any key has loaded, not on this segment's
					// own key info.
					if (decrypt)
						try {
							decrypt(is, outputStream);
						} catch (Exception ex) {
							Exception e =
									new Exception("DECRYPT FAILED for "
											+ segment.getSegmentURI() + " with IV "
											+ segment.getIV() + " and key " + lastkey				+" " + ex.toString());
						} finally {
							// The segment stream is closed whether or not decryption succeeded.
							try {
								is.close();
							} catch (Exception e) {
							}
						}

					else {
						try {
                            totalWritten = 0;
							while (true) {

                                int b =0;
                                // throttle reading while the player buffer is in the keep-alive window
                                if (buffer > streamBufferSize && buffer < streamBufferSize + 3000) {
									b = is.read(buf, 0, 128);
									EventBus.getDefault().post(new OZSystemInfoEvent("Keep alive sleep", KEEP_ALIVE_SLEEP + " " + new Date().toString()));
									Thread.sleep(KEEP_ALIVE_SLEEP);
                                } else b = is.read(buf);
                                if (b == -1) break;

                                totalWritten += b;
                                outputStream.write(buf, 0, b);
								outputStream.flush();

                                // For example, 500000 of 1000000 bytes gives "50.0 %".
                                String progressString = totalWritten *100.0 /  currentContentLength + " " +"%";
								EventBus.getDefault().post(new OZSystemInfoEvent("Segment progress", progressString));

                                // The fraction of the segment times 10000, plus 10000 per finished
                                // segment; halfway through the fourth segment after three gives
                                // 35000.
                                long segmentProgress = (long) (totalWritten * 1.0 / (currentContentLength*1.0) * 10000.0) + segmentCountStreamed*10000;


                                EventBus.getDefault().post(new OZSystemInfoEvent("Buffered",  segmentProgress + " ms."));


								if (!mediaplayerStarted) {
									mediaplayerStarted = true;

									onStreamEventListener.onCurrentPlaylist(ozHLSPlaylist);
									onStreamEventListener.onStreamReady();
								}

								if(kill) {
									break;
								}
							}
						} catch (Exception ex) {
							// Any read or write failure stops the whole streamer, not only this
							// segment.
							kill = true;
						}
						try {

	                        outputStream.flush();
	                        is.close();

	                    } catch (Exception e) {
	                    }
					}
					// Marks the resume point for the next live pass.
					startSegment = segment.getSegmentURI();

                    segmentCountStreamed++;
					EventBus.getDefault().post(new OZSystemInfoEvent("Last Segment", url.toString()));

				}

				// On-demand content ends after one pass over the playlist; live content refreshes
				// and continues.
				if (!liveStream) {
					break;
				}
		}

			// Stops the refresh thread once streaming ends, whether through kill or the end of
			// on-demand content.
			if (playlistFetchThread != null) {
				imageFetchThread = null;
				playlistFetchThread.kill = true;
				playlistFetchThread.interrupt();
			}
	}

	/**
	 * Posts the file names of the first, third-last, second-last and last segments for
	 * diagnostics; it needs more than four segments, and any failure is ignored.
	 */
	private void displaySegmentBufferInformation(OZHLSPlaylist playlist) {

		if (playlist.getSegmentCount() > 4) {

			try {

				String[] fs = playlist.getSegment(0).getSegmentURI().split("/");
				String fsL = fs[fs.length - 1];

				String[] sfs = playlist.getSegment(playlist.getSegmentCount() - 3).getSegmentURI().split("/");
				String sfsL = sfs[sfs.length - 1];

				String[] lfs = playlist.getSegment(playlist.getSegmentCount() - 2).getSegmentURI().split("/");
				String lfsL = lfs[lfs.length - 1];

				String[] lls = playlist.getSegment(playlist.getSegmentCount() - 1).getSegmentURI().split("/");
				String llsL = lls[lls.length - 1];

				EventBus.getDefault().post(new OZSystemInfoEvent("Playlist segments", "FIRST - [" + fsL + "]... ...[" + sfsL + "] - [" + lfsL + "] - [" + llsL + "] - LAST"));

			}catch (Exception ex){
				//do nothing debug information only
			}
		}
	}

	/**
	 * Returns true once a cipher is ready for this segment's IV, and false if the key could not be
	 * fetched or used; the IV hex is decoded on every call.
	 */
	private boolean setUpDecryptionScheme(Uri keyLocation, String ivHexString) {
		EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "setUpDecryptionScheme"));
		byte[] iv = hexStringToByteArray(ivHexString);
		try {
			// The key is downloaded and the cipher rebuilt only when the key URI differs from the
			// last one loaded. Segments sharing a key reuse it, with each segment's own IV.
			if (!keyLocation.toString().equals(oldKey)) {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						keyLocation.toString()).openConnection();
				// getContentLength gives -1 when the length is unknown, and the length check below
				// is then skipped.
				int contentLength = conn.getContentLength();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				byte key[];
				try {
					key = readKey(bis);
				} finally {
					bis.close();
				}
				if (contentLength >= 0 && contentLength != key.length) {
					throw new IOException("Key length " + key.length + " does not match content length " + contentLength);
				}
				// AES in CBC mode with padding, so doFinal strips the padding from each segment's
				// final block.
				decryptCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
						new AESEngine()));
				StringBuffer keyText = new StringBuffer();
				for (int i = 0; i < key.length; i++) {
					keyText.append("." + key[i]);
				}
				lastkey = keyText.toString();
				decryptKey = new KeyParameter(key);
				// false selects decryption; an invalid AES key length throws here and becomes a
				// false return.
				decryptCipher.init(false, new ParametersWithIV(decryptKey, iv));
				oldKey = keyLocation.toString();
				decrypt = true;
			} else {
				// Re-initialising with the new IV resets the CBC chain for this segment.
				decryptCipher.init(false, new ParametersWithIV(decryptKey, iv));
			}
		} catch (FileNotFoundException e) {
			// Only a missing key whose message contains ".key?token" is reported as a duplicate
			// session. Any key failure is posted as FAILED, and the key is fetched again next time.
			EventBus.getDefault().post(new OZSystemInfoEvent("FAILED", "setUpDecryptionScheme " + e));
			if(e.getMessage().contains(".key?token"))
			{
				EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "setUpDecryptionScheme FAILED due to key"));
				EventBus.getDefault().post(new OZDuplicateSessionEvent(e.getMessage()));
			}
			return false;
		} catch (Exception ex) {
			EventBus.getDefault().post(new OZSystemInfoEvent("FAILED", "setUpDecryptionScheme " + ex));
			return false;
		}

		EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "setUpDecryptionScheme DONE"));
		return true;
	}

	/**
	 * Reads the whole key body into a 33-byte array: 16 bytes are returned as is, an empty body
	 * fails, and a 40-byte body fills all 33 bytes and is rejected.
	 */
	private static byte[] readKey(InputStream in) throws IOException {
		byte[] buf = new byte[MAX_KEY_LENGTH + 1];
		int n = 0;
		int r;
		while (n < buf.length && (r = in.read(buf, n, buf.length - n)) != -1) {
			n += r;
		}
		if (n == 0 || n > MAX_KEY_LENGTH) {
			throw new IOException("Unexpected key length");
		}
		return Arrays.copyOf(buf, n);
	}

	/**
	 * Turns each pair of hex digits into one byte, so "0A1F" gives {0x0A, 0x1F}; an odd length
	 * makes charAt read past the end and throw.
	 */
	public byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Streams one encrypted segment through the cipher into out, throttled the same way as the
	 * plain copy. Any failure interrupts this thread and sets kill, which ends the streamer.
	 */
	public void decrypt(InputStream in, OutputStream out)
			throws ShortBufferException, IllegalBlockSizeException,
			BadPaddingException, DataLengthException, IllegalStateException, InvalidCipherTextException {
		int b;
		byte[] encryptedBuffer = new byte[ENCRYPTED_BUFFER_SIZE];
		byte[] out2 = new byte[ENCRYPTED_BUFFER_SIZE];
		try {
			totalWritten = 0;
			while (true) {
				// throttle reading while the player buffer is in the keep-alive window
				if (buffer > streamBufferSize && buffer < streamBufferSize + 3000) {
					// Throttled read of at most 256 bytes, followed by the keep-alive sleep.
					b = in.read(encryptedBuffer, 0, 256);
					try {
						EventBus.getDefault().post(new OZSystemInfoEvent("Keep alive sleep",  KEEP_ALIVE_SLEEP+" " + new Date().toString()));
						Thread.sleep(KEEP_ALIVE_SLEEP);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				} else b = in.read(encryptedBuffer);
				if (b == -1) break;

				// processBytes returns how many plaintext bytes it produced, which can be fewer
				// than were read because the final block is held back for padding removal.
				b = decryptCipher.processBytes(encryptedBuffer, 0, b, out2, 0);
				out.write(out2, 0, b);
				totalWritten += b;
				if (!mediaplayerStarted) {
					mediaplayerStarted = true;

					onStreamEventListener.onCurrentPlaylist(ozHLSPlaylist);
					onStreamEventListener.onStreamReady();
				}
				// Progress is posted only when another 200000 bytes have passed: 450000 bytes give
				// bucket 2, reported when the previous bucket was 1.
				if (totalWritten / 200000 != lastReportedSegmentProgress) {
					lastReportedSegmentProgress = totalWritten / 200000;
					String progressString = totalWritten *100.0 /  currentContentLength + " " +"%";

					EventBus.getDefault().post(new OZSystemInfoEvent("Segment progress",progressString));
					long segmentProgress = (long) (totalWritten * 1.0 / (currentContentLength*1.0) * 10000.0);
					EventBus.getDefault().post(new OZSystemInfoEvent("Buffered",  segmentProgress + segmentCountStreamed*10000+" ms."));
				}
				if(kill) {
					break;
				}
			}
			// doFinal is skipped after a kill, so a stopped segment never reaches padding checks.
			if(!kill) {
				// flush the final cipher block
				b = decryptCipher.doFinal(out2, 0);
				out.write(out2, 0, b);
				totalWritten += b;

				String progressString = totalWritten *100.0 /  currentContentLength + " " +"%";

				EventBus.getDefault().post(new OZSystemInfoEvent("Segment progress",progressString));


				out.flush();
			}
		} catch (Exception ex) {
			if(!(ex instanceof InterruptedException))
			if (ex.toString().indexOf("OutputStream has been closed")>-1){
			}
			interrupt();
			kill  = true;
		}
	}

	/**
	 * Must be set before startFeedingMediaplayer, because the feeder writes here.
	 */
	public void setMediaplayerOutputStream(OutputStream os) {
		mediaplayerOutputStream = os;
	}

	/**
	 * Starts a thread that moves at most 19456 bytes per pass from the circular buffer to the
	 * player stream and sleeps 40 ms between passes, which caps it near 486400 bytes per second.
	 * It ends on kill or on any exception, such as the buffer being closed or set to null.
	 */
	public void startFeedingMediaplayer() {
		EventBus.getDefault().post(new OZSystemInfoEvent("FEED","startFeedingMediaplayer " + new Date()));
		isFeeding = true;
		feederthread = new Thread(new Runnable() {

			public void run() {
				try {
					byte[] buf = new byte[PLAYER_FEEDER_BUFFER];
					int b;
					while (true) {
						if ((b = circularBuffer.getInputStream().read(buf)) > -1) {

							mediaplayerOutputStream.write(buf, 0, b);
							mediaplayerOutputStream.flush();

						}
						Thread.sleep(40);
						if (kill) return;
					}
				} catch (Exception ex) {
				}
			}

		});
		feederthread.start();
	}

	/**
	 * kill is set first so every loop sees it. Each later step has its own catch, so one failure
	 * doesn't skip the rest. Closing the buffer also makes blocked reads and writes on it fail and
	 * exit.
	 */
	public void shutdown() {

		kill = true;

		if(feederthread!=null){
				try {
					feederthread.interrupt();
				} catch (Exception exc) {
				}
		}

		try {
			stopPlaylistFetchThread();
		} catch (Exception exc) {

		}
		try {
			stopImageFetchThread();
		} catch (Exception exc) {

		}
		try {
			cleanCircularBufferResources();
		} catch (Exception exc) {

		}
		try {
			interrupt();
		} catch (Exception exc) {

		}
	}

	private void stopImageFetchThread() {
		if (imageFetchThread != null) {
			imageFetchThread.interrupt();
			imageFetchThread=null;
		}
	}

	/**
	 * Setting its own flag and interrupting it ends its sleep, so it returns at once.
	 */
	private void stopPlaylistFetchThread() {
        if (playlistFetchThread != null) {
			playlistFetchThread.kill = true;
            playlistFetchThread.interrupt();
            playlistFetchThread = null;
        }
    }

	/**
	 * Empties and closes both ends of the buffer, then drops it, so a later stream() returns at
	 * once.
	 */
	private void cleanCircularBufferResources() {
		try {
			if (circularBuffer != null) {
				circularBuffer.clear();
				if (circularBuffer.getOutputStream() != null)
				circularBuffer.getOutputStream().close();
				if (circularBuffer.getInputStream() != null)
				circularBuffer.getInputStream().close();
				circularBuffer = null;
			}
		} catch (Exception ex) {

		}
	}

    /**
     * Releases only the circular buffer; kill is not set here.
     */
    public void destroy() {
		cleanCircularBufferResources();
    }

	/**
	 * Fetches the media playlist of the chosen profile; both stream() and the refresh thread call
	 * it. A fetch slower than 3000 ms posts a warning but still returns the playlist.
	 */
	public OZHLSPlaylist getHLSPlaylist() throws IOException {
		EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "getHLSPlaylist() " + playlistProfile.geturl()));
		long s = System.currentTimeMillis();

		OZHLSPlaylist freshPlayList = OZHLSParser.parsePlaylist(playlistProfile.geturl());

		long e = (System.currentTimeMillis()-s);

		if (e>3000){
			new Exception("Playlist response time exceeded limit. " + e + " ms.");
			EventBus.getDefault().post(new OZSystemInfoEvent("Playlist response time exceeded limit. ", e + " ms. " + new Date().toString()));

		}
		EventBus.getDefault().post(new OZSystemInfoEvent("Get playlist (first)", e+" ms. - " + new Date().toString()));
		return freshPlayList;
	}



	/**
	 * Refreshes a live playlist in the background: every PLAYLIST_REFRESH_INTERVAL ms it fetches
	 * the media playlist again and copies it, under playlistLock, into the playlist that stream()
	 * copies on each pass, until kill is set.
	 */
	class OZPlayListFetchThread extends Thread {

		private static final int PLAYLIST_REFRESH_INTERVAL = 2000;
		/**
		 * The same object as the outer freshPlayList, overwritten in place on each refresh.
		 */
		private final OZHLSPlaylist playlist;
		/**
		 * Its own stop flag, separate from the outer kill; stopPlaylistFetchThread sets it.
		 */
		volatile boolean kill = false;

		OZPlayListFetchThread(OZHLSPlaylist playlist) {
			this.playlist = playlist;
		}

		public void run() {
			while (!kill) {
				try {
					// The sleep comes first, so the first refresh happens 2 s after start.
					Thread.sleep(PLAYLIST_REFRESH_INTERVAL);
					OZHLSPlaylist fetched = getHLSPlaylist();
					synchronized (playlistLock) {
						playlist.copy(fetched);
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					// A failed fetch is reported and retried after the next interval, leaving the
					// old playlist in place.
					EventBus.getDefault().post(new OZSystemInfoEvent("PROGRESS", "Playlist refresh failed " + e));
				}
			}
		}
	}
}
