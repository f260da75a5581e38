package com.altelin.android.constants;

import android.os.Environment;

import com.altelin.build.MSG;
import com.altelin.ignitor.BuildConfig;

/**
 * The constants of this build. The build profile (MSG) supplies BUILD_NAME, store and the
 * navigation menus; the rest describe the device and the content chip.
 */
public class Constants implements MSG {

	public static final boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * Content on the chip is encrypted and read through NCIS; books are checked before they open.
	 */
	public static final boolean CHIP_TYPE_OPEN_ENCRYPTED = true;

	/**
	 * Path lookups in the keys databases ignore case.
	 */
	public static final boolean HAS_COLLATE = true;

	/**
	 * The files read from the SD card's block device directory, each sent under its own name.
	 */
	public static final String[] SD_KEYS = { "cid", "csd", "date", "manfid", "name", "oemid", "serial" };

	public static String getPowerChipLocation() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/powerchip";
	}

	public static String getSdBlockLocation() {
		return "/sys/block/mmcblk1/device";
	}
}
