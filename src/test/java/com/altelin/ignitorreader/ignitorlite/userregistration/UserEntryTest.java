/*
 * Inserts a reader-lite user row through the UserEntry provider, activates it, and checks that the
 * email stored beforehand survives. The email is read both from the raw row and through
 * UserEntry.getUser.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.altelin.Cursors.one;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader-lite user rows in the user profiles database. */
@RunWith(RobolectricTestRunner.class)
public class UserEntryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void activatingAUserKeepsTheStoredEmail() {
        // the databases live at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(UserEntry.CONTENT_URI, "edutorid=?", new String[] {"G6-LITE-1"});
        // The row starts with only edutorid and email, and activateStatus then changes that same
        // row.
        ContentValues v = new ContentValues();
        v.put("edutorid", "G6-LITE-1");
        v.put("email", "asha@mail.example");
        resolver.insert(UserEntry.CONTENT_URI, v);

        // activateStatus reports success with true, for status 1 given to this user.
        assertTrue(UserEntry.activateStatus(context, "G6-LITE-1", 1));

        // The email is read twice, from the raw row and then through getUser, so both paths must
        // keep it.
        assertEquals("asha@mail.example", one(resolver.query(UserEntry.CONTENT_URI, null,
                "edutorid=?", new String[] {"G6-LITE-1"}, null), "email"));
        assertEquals("asha@mail.example", UserEntry.getUser(context, "G6-LITE-1").email);
    }
}
