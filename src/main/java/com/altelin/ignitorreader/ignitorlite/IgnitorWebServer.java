/*
 * Runs a local HTTP server on localhost:8765 that streams MP4 video out of the open book to a
 * player. startServer() builds and starts the server on a background thread and registers
 * VideoServerPlugin for the video/mp4 type; stopServer() stops it and clears the shared static
 * instance. The plugin reads each requested URI through the book's content reader rather than the
 * server's file root. It answers either with the whole stream in chunks or, when a Range header is
 * present, with a 206 partial response sized from a full read of the file.
 */
package com.altelin.ignitorreader.ignitorlite;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;
import fi.iki.elonen.WebServerPlugin;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class IgnitorWebServer extends SimpleWebServer {
	public static final int DEFAULT_PORT = 8765;

	public static final String DEFAULT_HOST_PREFIX = "http://localhost:" + DEFAULT_PORT + "/";

	private static IgnitorWebServer instance;

	public static String TEMP_VIDEO_PATH = "/data/data/com.schand.mystudygear/temp.mp4";

	/**
	 * The check and the assignment of instance happen on different threads, so instance stays null
	 * until the new thread runs its first line.
	 */
	public static void startServer() {
		if (instance == null) {
			new Thread(new Runnable() {

				private VideoServerPlugin videoServerPlugin;

				@Override
				public void run() {
					instance = new IgnitorWebServer();

					videoServerPlugin = new VideoServerPlugin();
					SimpleWebServer.registerPluginForMimeType(null, "video/mp4", videoServerPlugin, null);

					try {
						instance.start();
					} catch (IOException e) {
						Log.d(ReaderContext.LOG_TAG, "Couldn't start web server to serve video");
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public static void stopServer() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}

	public IgnitorWebServer() {
		// Serves localhost on DEFAULT_PORT with /mnt/sdcard as the file root and quiet set to
		// true.
		super("localhost", DEFAULT_PORT, new File("/mnt/sdcard"), true);
	}

	public IgnitorWebServer(String host, int port, File wwwroot, boolean quiet) {
		super(host, port, wwwroot, quiet);
	}

	public static class VideoServerPlugin implements WebServerPlugin {
		private static final String TAG = "IgnitorWebServer";

		public VideoServerPlugin() {

		}

		@Override
		public void initialize(Map<String, String> commandLineOptions) {

		}

		@Override
		public boolean canServeUri(String uri, File rootDir) {
			// Only the URI suffix decides; rootDir is not consulted, so every .mp4 request comes
			// to this plugin.
			if (uri.endsWith(".mp4")) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType) {
			NanoHTTPD.Response res = null;
			InputStream is = null;
			// The stream is opened by URI from the book, not from the file argument, which this
			// method ignores.
			try {
				is = BookController.getInstance().getContentReader().getInputStreamFromFile(uri, null);
				String range = null;
				// Header keys are compared against the lowercase name "range"; with no match the
				// whole stream is sent.
				for (String r : headers.keySet()) {
					if ("range".equals(r)) {
						range = headers.get(r);
					}
				}

				try {
					if (range == null) {
						res = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, "video/mp4", is);
						// NanoHTTPD sends only what available() reports, nothing on a decrypting stream; chunks carry it to its end
						res.setChunkedTransfer(true);
					} else {
						res = getPartialResponse(is, mimeType, range, uri);
					}
				} catch (IOException ioe) {
					// When the partial response throws, res stays null and null is what this
					// method returns.
					Log.d(TAG, "Exception serving file: " + uri);
					ioe.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// Failure to open the book stream gives a 404 response.
				res = new NanoHTTPD.Response(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, is);
			}
			return res;
		}

		/**
		 * Parses "bytes=start-end", "bytes=start-" or "bytes=-suffix", positions the stream at
		 * start and returns a 206 response whose headers give the range and total size.
		 */
		private NanoHTTPD.Response getPartialResponse(InputStream is, String mime, String rangeHeader, String uri) throws IOException {

			// strip the leading "bytes=" unit
			String rangeValue = rangeHeader.trim().substring(6);
			long startFrom = 0, endAt = -1;
			// available() is only what can be read without blocking (nothing yet on a decrypting
			// stream), so the size is counted over a second stream of the file
			long size = 0;
			byte[] buffer = new byte[16 * 1024];
			InputStream all = BookController.getInstance().getContentReader().getInputStreamFromFile(uri, null);
			for (int n; (n = all.read(buffer)) > 0; ) {
				size += n;
			}
			all.close();
			// Suffix form: "-500" on a 2000-byte file gives start 1500 and end 1999.
			if (rangeValue.startsWith("-")) {
				endAt = size - 1;
				startFrom = size - Long.parseLong(rangeValue.substring(1));
			} else {
				// "100-" splits to one element, so the end becomes size - 1; "100-199" gives end
				// 199.
				String range[] = rangeValue.split("-");
				startFrom = Long.parseLong(range[0]);
				if (range.length > 1) {
					endAt = Long.parseLong(range[1]);
				} else {
					endAt = size - 1;
				}
			}

			// An end past the file is clamped, e.g. 5000 on a 2000-byte file becomes 1999.
			endAt = endAt > (size - 1) ? (size - 1) : endAt;

			// A start beyond the clamped end gets 416, with the raw header text as the body.
			if (startFrom > endAt) {
				return new NanoHTTPD.Response(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_HTML, rangeHeader);
			}

			// skip may pass over fewer bytes than asked (none on a decrypting stream), so the rest is read
			for (long left = startFrom, n; left > 0; left -= n) {
				if ((n = is.skip(left)) <= 0 && (n = is.read(buffer, 0, (int) Math.min(left, buffer.length))) <= 0) {
					break;
				}
			}
			// Inclusive range, so 1500 to 1999 is 500 bytes.
			final long length = endAt - startFrom + 1;
			// NanoHTTPD sends as many bytes as the stream reports available, so it reports the range's length
			NanoHTTPD.Response response = new NanoHTTPD.Response(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mime, new FilterInputStream(is) {
				@Override
				public int available() {
					return (int) length;
				}
			});
			response.addHeader("Content-Length", "" + length);
			response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + size);
			response.addHeader("Content-Type", mime);

			return response;
		}
	}
}
