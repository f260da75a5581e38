/*
 * Holds one session row as strings and renders it as JSON through Gson, which uses the field names
 * as keys.
 */
package com.altelin.timeusermanager;

import com.google.gson.Gson;

public class SessionEntry
{
	String	id;
	String	time;
	String	type;
	String	user_id;
	
	public SessionEntry(String id, String user_id, String time, String type)
	{
		this.id = id;
		this.time = time;
		this.type = type;
		this.user_id = user_id;
	}
	
	@Override
	public String toString()
	{
		return new Gson().toJson(this);
	}
}
