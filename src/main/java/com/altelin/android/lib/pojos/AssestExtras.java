package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

/**
 * The extras of an asset, parsed from its JSON. toJson (and toString, which AssestEntry stores)
 * gives it back; the download service reads the download's extras by these keys, and
 * AssestEntry.isDownloaded reads state. Fields left null are not written.
 */
public class AssestExtras {

	public Boolean check_hash;

	public Boolean is_book;

	public Boolean is_control_message;

	public String book_id;

	public String guid;

	public String target_guid;

	public String state;

	public String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
