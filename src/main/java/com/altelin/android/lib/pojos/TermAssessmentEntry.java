/*
 * Builds a term assessment from the first content row whose uri lies under a given path and whose
 * class matches, then reads the chapter range out of its params text.
 */
package com.altelin.android.lib.pojos;

import android.content.Context;
import android.database.Cursor;

public class TermAssessmentEntry extends ContentLogicalEntry {
    public int startChapter, endChapter;

    public TermAssessmentEntry(String _id, String description, String post_requisite, String pre_requisite, String acl,
                               String passwd, int locked, String classType, long rating, int playorder, String params,
                               int status, String displayname, long updated_at) {
        this.id = _id;
        this.description = description;
        this.post_requisite = post_requisite;
        this.pre_requisite = pre_requisite;
        // The acl argument is ignored: acl is always "all", and uid is always null.
        this.acl = "all";
        this.passwd = passwd;
        this.locked = locked;
        this.classType = classType;
        this.rating = rating;
        this.playorder = playorder;
        this.params = params;
        this.displayname = displayname;
        this.status = status;
        this.uid = null;
        this.updated_at = updated_at;
    }

    public static TermAssessmentEntry getTermAssessment(Context context, String classType, String uri) {
        // Matches rows whose uri starts with the given uri followed by a slash.
        Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION,"uri LIKE ? and class= ?", new String[]{uri + "/%", classType}, null);
        if (c == null)
            return null;
        try {
            if (c.moveToFirst()) {
                // Columns 0 and 13 are not read; the other positions must follow PROJECTION's
                // order.
                TermAssessmentEntry entry = new TermAssessmentEntry(c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getInt(7), c.getString(8),
                        c.getLong(9), c.getInt(10), c.getString(11), c.getInt(12), c.getString(14), c.getLong(15));
                c.close();
                // The second and third comma parts are each key:number, so "p,s:3,e:7" gives
                // startChapter 3 and endChapter 7. A params string in another shape throws, which
                // is printed and yields null.
                String params[] = entry.params.split(",");
                entry.startChapter = Integer.parseInt(params[1].split(":")[1]);
                entry.endChapter = Integer.parseInt(params[2].split(":")[1]);
                return entry;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
