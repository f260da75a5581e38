/*
 * Holds the page feature flags, each a constant boolean, and static helpers that report process
 * memory. getMaxHeapLimit builds on getMemoryClass, which in turn uses icsOrAbove to decide
 * whether to ask for the large memory class.
 */
package com.altelin.android.content.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LivePageSettings {
	public boolean playToastAudio() {
		return true;
	}

	public static boolean icsOrAbove() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return false;
		return true;
	}
	
	/**
	 * Returns the memory class in megabytes. On ICS and later it asks getLargeMemoryClass by
	 * reflection, and if any reflection exception occurs it keeps the standard memory class.
	 */
	public static int getMemoryClass(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		if(icsOrAbove()) {
			try {
				Method method = ActivityManager.class.getMethod("getLargeMemoryClass");
				memoryClass = (Integer) method.invoke(am);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		
		return memoryClass;
	}
	
	public static double getMaxHeapLimit(Context context) {
		int memoryClass = getMemoryClass(context);
		// Below ICS the usable heap is capped at 48 MB
		double limit = (!icsOrAbove() && memoryClass >= 48) ? 48 : memoryClass;
		// The budget is 80% of the class, converted to kilobytes. Example: on ICS, 256 × 0.8 ×
		// 1024 = 209715.2; before ICS a class of 64 is capped at 48, which gives 39321.6.
		return limit*0.8*1024;
	}
	
	/**
	 * Reports the Dalvik PSS, in kilobytes, of this process only. Since a single pid is passed,
	 * index 0 is the only entry returned.
	 */
	public static int getMemoryUsed(Context context) {
		int pid = android.os.Process.myPid();
		int []pids = {pid};
		ActivityManager mActivityManager = (ActivityManager) context
															.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo memInfo = mActivityManager
				.getProcessMemoryInfo(pids)[0];
		return memInfo.dalvikPss;
	}
	
	public boolean enableHighLight() {
		return true;
	}
	
	public boolean enableUnderLine() {
		return true;
	}
	
	public boolean enableStrikeThrough() {
		return true;
	}
	
	public boolean enableDraw() {
		return true;
	}
	
	public boolean enableNote() {
		return true;
	}

	public boolean enableFlashcard() {
		return true;
	}
	
	public boolean showScrollIndicator() {
		return true;
	}
	
	public boolean enableSearch() {
		return true;
	}
	
	public boolean launchAssetOnTouch() {
		return true;
	}
	
	public boolean allowTTS() {
		return true;
	}
	
	/**
	 * Unlike every other flag here, autoPopup returns false.
	 */
	public boolean autoPopup() {
		return false;
	}

	public boolean allowAssetReposition() {
		return true;
	}
}
