package com.altelin.android.lib.root.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs shell commands, as root where asked, and answers questions about the file system.
 */
public class RootTools {
	private static final String TAG = "RootTools";
	private static final String[] SU_PATHS = { "/system/xbin/su", "/system/bin/su", "/sbin/su" };

	public static void log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/**
	 * True when the file system holding path has at least size bytes free.
	 */
	public static boolean hasEnoughSpace(long size, String path) {
		return new File(path).getUsableSpace() >= size;
	}

	public static List<String> sendShell(String command, int timeout)
			throws IOException, RootToolsException, TimeoutException {
		return sendShell(new String[] { command }, 0, null, true, timeout);
	}

	/**
	 * Runs the commands one after another in one shell, waiting sleepTime ms after each, and
	 * returns the shell's output lines. A timeout of 0 or less waits for the shell to end.
	 * result is not used by this implementation: output is only returned.
	 */
	public static List<String> sendShell(String[] commands, int sleepTime, Object result,
			boolean useRoot, int timeout) throws IOException, RootToolsException, TimeoutException {
		String shell = "sh";
		if (useRoot) {
			shell = null;
			for (String su : SU_PATHS) {
				if (new File(su).exists()) {
					shell = su;
					break;
				}
			}
			if (shell == null) {
				throw new RootToolsException("Root access is not available");
			}
		}
		Process process = Runtime.getRuntime().exec(shell);
		List<String> lines = new ArrayList<String>();
		try {
			Thread output = readLines(process.getInputStream(), lines);
			readLines(process.getErrorStream(), null);
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				log(TAG, "Shell command: " + command);
				os.writeBytes(command + "\n");
				os.flush();
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			if (timeout > 0) {
				try {
					if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
						throw new TimeoutException("Shell did not finish in " + timeout + " ms");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("Interrupted while waiting for the shell");
				}
			}
			try {
				output.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new TimeoutException("Interrupted while waiting for the shell");
			}
		} finally {
			process.destroy();
		}
		return lines;
	}

	/**
	 * Reads the stream's lines into lines (or drops them when lines is null) on a thread of its own,
	 * so that the shell never blocks on a full pipe.
	 */
	private static Thread readLines(final InputStream in, final List<String> lines) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = reader.readLine()) != null) {
						if (lines != null) {
							lines.add(line);
						}
					}
					reader.close();
				} catch (IOException e) {
					// the shell was ended
				}
			}
		});
		thread.start();
		return thread;
	}
}
