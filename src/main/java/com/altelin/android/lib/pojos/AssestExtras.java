package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

/**
 * The extras of an asset, parsed from its JSON. toJson gives the download's extras, which the
 * download service reads by these keys; fields left null are not written.
 */
public class AssestExtras {

	public Boolean check_hash;

	public Boolean is_book;

	public Boolean is_control_message;

	public String book_id;

	public String guid;

	public String target_guid;

	public String toJson() {
		return new Gson().toJson(this);
	}
}
