/*
 * Reads an installed package's version code, package name and shared user ID from the
 * PackageManager and returns them as JSON from toString.
 */
package com.altelin.android.lib.pojos;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

public class APKFileEntry {

	private int versionCode;
	private String pkgName;
	private String sharedUserId;

	public APKFileEntry(PackageManager pm, String pkgName) throws PackageManager.NameNotFoundException{
		// Flag 0 asks for no optional details; a name that is not installed throws
		// NameNotFoundException out of the constructor.
		PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
		versionCode = packageInfo.versionCode;
		this.pkgName = packageInfo.packageName;
		sharedUserId = packageInfo.sharedUserId;
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
