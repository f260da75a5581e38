package com.altelin.mediaserver;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import c3.e1.w0.XorFileInputStream;
import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one encrypted media file, decrypted, to the local media player over HTTP on this device.
 * Only requests that carry the one-time token (?secure=...) set by the player are answered.
 * Byte ranges are served (each to the end of the file) so that the player can seek.
 */
public class EncryptedMediaStreamingServer extends NanoHTTPD {
	private static final String TAG = "EncryptedMediaServer";
	private static final String HOST = "127.0.0.1";

	private final File mFile;
	private final byte[] mKey;
	private String mSecure;

	public EncryptedMediaStreamingServer(String filePath, byte[] key) {
		super(HOST, 0);
		mFile = new File(filePath);
		mKey = key;
	}

	public void setSecure(String secure) {
		mSecure = secure;
	}

	@Override
	public void start() {
		try {
			super.start();
		} catch (IOException e) {
			Log.e(TAG, "Could not start the media server: " + e);
		}
	}

	public boolean isRunning() {
		return isAlive();
	}

	public String getHost() {
		return HOST;
	}

	public int getServerPort() {
		return getListeningPort();
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (mSecure == null || !mSecure.equals(session.getParms().get("secure"))) {
			return new Response(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
		}
		try {
			InputStream in = new XorFileInputStream(mFile, mKey);
			long size = mFile.length();
			String range = session.getHeaders().get("range");
			if (range == null || !range.startsWith("bytes=")) {
				Response response = new Response(Response.Status.OK, getMimeType(), in);
				response.addHeader("Content-Length", "" + size);
				response.addHeader("Accept-Ranges", "bytes");
				return response;
			}
			// The answer runs from the first byte asked for to the end of the file.
			String[] bounds = range.substring(6).split("-", 2);
			long end = size - 1;
			long start = bounds[0].isEmpty() ? size - Long.parseLong(bounds[1]) : Long.parseLong(bounds[0]);
			if (start < 0 || start > end) {
				in.close();
				return new Response(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, range);
			}
			// The key runs on from the start of the file, so the bytes before the range are read
			// through it rather than skipped.
			byte[] buffer = new byte[8192];
			long toSkip = start;
			while (toSkip > 0) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, toSkip));
				if (read < 0) {
					break;
				}
				toSkip -= read;
			}
			Response response = new Response(Response.Status.PARTIAL_CONTENT, getMimeType(), in);
			response.addHeader("Content-Length", "" + (end - start + 1));
			response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
			response.addHeader("Accept-Ranges", "bytes");
			return response;
		} catch (FileNotFoundException e) {
			return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		} catch (IOException | NumberFormatException e) {
			return new Response(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "" + e.getMessage());
		}
	}

	private String getMimeType() {
		String name = mFile.getName().toLowerCase();
		if (name.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return "video/mp4";
	}
}
