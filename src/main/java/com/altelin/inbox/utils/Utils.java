package com.altelin.inbox.utils;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.lib.pojos.MessageEntry;

public class Utils {

	/**
	 * The cursor must be on a row whose columns 0 to 12 follow this fixed order, plus a column
	 * named message_id. It returns null for a null cursor or when any read throws, such as when
	 * message_id is missing. index is stored as text.
	 */
	public static MessageEntry getMessageFromCursor(Cursor cursor,
			Context context, int index) {
		if(cursor==null ) return null;
		try {
			
            int messageIdColIndex = 0;
            int id = cursor.getInt(messageIdColIndex);

			String messageGroupId = cursor.getString(11);
			String title = cursor.getString(2);
			String makedTitle = cursor.getString(3);
			String content = cursor.getString(4);
			String from = cursor.getString(5);
			Integer read = cursor.getInt(6);
			String messageRtsp = cursor.getString(7);
			String remarks = cursor.getString(8);
			String subject = cursor.getString(9);
			String date = cursor.getString(10);
			String messageType = cursor.getString(1);
            String status = cursor.getString(12);

            int messageIdAltelinColIndex = cursor.getColumnIndex("message_id");
            String message_id_altelin = cursor.getString(messageIdAltelinColIndex);

			MessageEntry messageEntry = new MessageEntry(id, messageGroupId,
                    title,
                    makedTitle, content,
					from, read, messageRtsp, remarks, subject, date,
					messageType, status, message_id_altelin, MessageEntry.MessageDirection.RECEIVING, context, "" + index);

			return messageEntry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
