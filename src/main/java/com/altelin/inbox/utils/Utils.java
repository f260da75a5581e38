/*
 * Turns the cursor's current row into a received MessageEntry. It returns null for a null cursor,
 * or when any read or the constructor throws.
 */
package com.altelin.inbox.utils;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.lib.pojos.MessageEntry;

public class Utils {

	public static MessageEntry getMessageFromCursor(Cursor cursor,
			Context context, int index) {
		if(cursor==null ) return null;
		try {
			
            // Columns 0 to 12 are read by fixed position, so the query's column order must match:
            // 0 id, 1 sender, 2 recipient, 3 subject, 4 body, 5 type, 6 severity, 7 state, 8
            // label, 9 and 10 timestamps, 11 attachments, 12 group.
            int idColIndex = 0;
            int id = cursor.getInt(idColIndex);

			String attachments = cursor.getString(11);
			String recipientId = cursor.getString(2);
			String subject = cursor.getString(3);
			String body = cursor.getString(4);
			String messageType = cursor.getString(5);
			Integer severity = cursor.getInt(6);
			String state = cursor.getString(7);
			String label = cursor.getString(8);
			String createdAt = cursor.getString(9);
			String updatedAt = cursor.getString(10);
			String senderId = cursor.getString(1);
            String groupId = cursor.getString(12);

            // message_id is found by column name rather than by position.
            int messageIdAltelinColIndex = cursor.getColumnIndex("message_id");
            String message_id_altelin = cursor.getString(messageIdAltelinColIndex);

			// The caller's index is passed on as a string.
			MessageEntry messageEntry = new MessageEntry(id, attachments,
                    recipientId,
                    subject, body,
					messageType, severity, state, label, createdAt, updatedAt,
					senderId, groupId, message_id_altelin, MessageEntry.MessageDirection.RECEIVING, context, "" + index);

			return messageEntry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
