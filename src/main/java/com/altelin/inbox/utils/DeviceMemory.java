/*
 * Reports the size, free space and used space of the data partition in megabytes, taking a fresh
 * StatFs reading on each call.
 */
package com.altelin.inbox.utils;

import android.os.Environment;
import android.os.StatFs;

public class DeviceMemory {

	public static float getInternalStorageSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		// Casting the block size to float makes the product a float, so large partitions do not
		// overflow int. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1,048,576
		// ≈ 3906.25 MB.
		float totalMemory = (statFs.getBlockCount() * (float) statFs
				.getBlockSize()) / (float) (1024 * 1024);// MB
		return totalMemory;
	}

	public static float getInternalFreeSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		float fre = (statFs.getAvailableBlocks() * (float) statFs.getBlockSize())
				/ (float) (1024 * 1024);// MB
		return (fre);

	}

	public static float getInternalUsedSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		float totalMemory = (statFs.getBlockCount() * (float) statFs
				.getBlockSize()) / (float) (1024 * 1024);// MB
		// Available blocks count only space usable by apps, so the used figure includes blocks
		// reserved for the system.
		float fre = (statFs.getAvailableBlocks() * (float) statFs.getBlockSize())
				/ (float) (1024 * 1024);// MB
		return totalMemory - fre;

	}
}
