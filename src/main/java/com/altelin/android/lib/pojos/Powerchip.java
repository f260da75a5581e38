/*
 * Records and checks a storage chip against the powerchip content provider, keyed by the cid and
 * serial text files under Constants.getSdBlockLocation(). addCurrentChip stores those two values
 * along with StatFs block counts. The strict check needs all six values to match exactly, while
 * hasPowerChipEntry matches only cid and serial. flagChip sends chip and device details to the
 * server on a background thread via validateChip, which also refreshes the shared static
 * credential fields.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.google.gson.JsonObject;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Powerchip {

	private static final String TABLE_NAME = "powerchip";

	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.powerchipcontentprovider";

	public static final Uri POWERCHIP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * These static fields are shared across all callers and are overwritten by every validateChip
	 * run.
	 */
	protected static String ALTELIN_ID;

	protected static boolean IS_HTTPS;

	protected static String ALTELIN_PASSWORD;

	protected static String deviceId;

	/**
	 * Returns true only when the provider returns a non-null Uri for the insert. Any exception,
	 * such as a missing serial or cid file, is printed, and the method returns false.
	 */
	public static boolean addCurrentChip(Context context)

	{

		int availableBlocks = 0;
		int blockCount = 0;
		int blockSize = 0;
		int freeBlocks = 0;
		boolean status = false;
		try {

			ContentValues values = new ContentValues();
			String dest = Constants.getSdBlockLocation();
			// Values are trimmed, so a trailing newline in the file does not end up in the stored
			// key.
			String serial = FileUtils.getFileData(dest + "/serial").trim();
			values.put("serial", serial);

			// Block counts are taken from the powerchip location, while the strict check below
			// reads them from the mount point DeviceUtils gives. Both paths must be the same
			// volume for the stored and live values to match.
			StatFs stat = new StatFs(Constants.getPowerChipLocation());

			availableBlocks = stat.getAvailableBlocks();
			blockCount = stat.getBlockCount();
			blockSize = stat.getBlockSize();
			freeBlocks = stat.getFreeBlocks();
			values.put("available_blocks", availableBlocks);
			values.put("block_count", blockCount);
			values.put("block_size", blockSize);
			values.put("free_blocks", freeBlocks);
			String cid = FileUtils.getFileData(dest + "/cid").trim();
			values.put("cid", cid);
			Uri uri = context.getContentResolver().insert(Powerchip.POWERCHIP_CONTENT_URI, values);

			if (uri != null)
				status = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Returns true whenever the mount-point directory exists; validateOnServer does not change the
	 * result.
	 */
	public static boolean isValidPowerchip(Context context, boolean validateOnServer) {
		String mount_point = DeviceUtils.getEduchipMountPoint(context);
		File chip = new File(mount_point);
		if (!chip.exists()) {
			// this means that this is not a powerchip
			return false;
		}
		return true;
	}

	/**
	 * Because free and available block counts are compared exactly, any write to the chip after
	 * addCurrentChip makes this return false until a new row is recorded.
	 */
	private static boolean isValidPowerchipStrict(Context context) {
		boolean status = false;

		try {
			String mount_point = DeviceUtils.getEduchipMountPoint(context);

			StatFs stat = new StatFs(mount_point);

			int availableBlocks = stat.getAvailableBlocks();
			int blockCount = stat.getBlockCount();
			int blockSize = stat.getBlockSize();
			int freeBlocks = stat.getFreeBlocks();

			String dest = Constants.getSdBlockLocation();
			Log.e("powerchip", "-------------------------------" + dest);
			String serial = FileUtils.getFileData(dest + "/serial").trim();
			String cid = FileUtils.getFileData(dest + "/cid").trim();

			Cursor cursor = context.getContentResolver()
					.query(Powerchip.POWERCHIP_CONTENT_URI, new String[] { "cid", "serial" },
							"cid=? and serial =? and available_blocks =? and block_count = ? and"
									+ "  block_size = ? and free_blocks = ?",
							new String[] { cid, serial, availableBlocks + "", blockCount + "", blockSize + "", freeBlocks + "" }, null);

			if (cursor == null)
				return false;
			if (cursor.getCount() > 0) {
				status = true;
				cursor.close();
				cursor = null;
			} else {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	private static boolean hasPowerChipEntry(Context context) {

		boolean status = false;

		try {

			String dest = Constants.getSdBlockLocation();
			String serial = FileUtils.getFileData(dest + "/serial").trim();
			String cid = FileUtils.getFileData(dest + "/cid").trim();

			Cursor cursor = context.getContentResolver()
					.query(Powerchip.POWERCHIP_CONTENT_URI, new String[] { "cid", "serial" }, "cid=? and serial =?", new String[] { cid, serial }, null);

			if (cursor == null)
				return false;
			if (cursor.getCount() > 0) {
				status = true;
				cursor.close();
				cursor = null;
			} else {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}

	/**
	 * Runs on a new thread and returns at once. Every exception, including a failed read of
	 * id.txt, is swallowed, so the caller gets no result or error.
	 */
	private static void flagChip(final Context pContext) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// get id from the chip
					String id = FileUtils.getFileData(DeviceUtils.getEduchipMountPoint(pContext) + "" + "id.txt");

					JsonObject deviceInfo = DeviceUtils.getDeviceInfo(pContext);
					JsonObject chipInfo = DeviceUtils.getSdCardInfo();

					JSONObject data = new JSONObject();

					data.put("master_chip_id", id);
					data.put("device_info", deviceInfo + "");
					data.put("chip_info", chipInfo + "");
					data.put("chip_fs_info", DeviceUtils.getPowerchipFileSystemInfo(DeviceUtils.getEduchipMountPoint(pContext)) + "");

					validateChip(data, pContext);
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Runs blocking network I/O, so it must not be called on the main thread; here it runs on
	 * flagChip's worker thread. A null response or a body that is not JSON ends the method early.
	 */
	private static void validateChip(JSONObject data, Context context) {

		String host = DeviceUtils.getServerIp(context);
		int port = DeviceUtils.getServerPort(context);
		String protocol = DeviceUtils.getProtocolScheme(context);

		HttpHost httpHost = new HttpHost(host, port, protocol);

		HttpContext httpContext = new BasicHttpContext();

		ALTELIN_ID = DeviceUtils.getAltelinID(context, "Register Power Chip");

		IS_HTTPS = DeviceUtils.isHttps(context);

		deviceId = DeviceUtils.getDeviceId(context);

		ALTELIN_PASSWORD = DeviceUtils.getUserPassword(context, ALTELIN_ID);

		// With no stored password, a fixed default string is used instead of null.
		ALTELIN_PASSWORD = (ALTELIN_PASSWORD == null) ? "<DEFAULT_PASSWORD>" : ALTELIN_PASSWORD;

		String action = "/powerchip_validate.json";

		JSONObject chipValidationResponse = null;
		String s = ""; // response string

		try {
			data.put("device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		s = NetworkUtils.executePostDataResponse(httpHost, httpContext, data, action, context);

		if (s == null)
			return;

		try {

			chipValidationResponse = new JSONObject(s);

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		boolean chipAccepted = false;

		try {
			// A response without "chip_accepted" leaves the flag false.
			chipAccepted = chipValidationResponse.getBoolean("chip_accepted");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
