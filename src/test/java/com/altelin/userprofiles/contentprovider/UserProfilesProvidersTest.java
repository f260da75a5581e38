/*
 * Works several providers through one ContentResolver: profiles inserted, updated and deleted by
 * row URI and found by an edutorid path, a cursor kept open across an insert, profile data,
 * powerchip and user status rows, a powerchip insert with no _id, an avatar change made through
 * ProfileDataEntry.updateProfile, and setLoginStatus for a user with no status row. Each test
 * first deletes the rows it is about to create, and values are read by column name through
 * Cursors.one.
 */
package com.altelin.userprofiles.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.altelin.Cursors.one;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user profiles database through its providers: user profiles, profile data, powerchip, user status. */
@RunWith(RobolectricTestRunner.class)
public class UserProfilesProvidersTest {

    private static final Uri USER_STATUS = Uri.parse("content://com.schand.mystudygear.com.altelin.android.content.providers.userstatuscontentprovider/user_status");

    /**
     * A single resolver for the application, shared by every test here.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void userProfileInsertQueryUpdateDelete() {
        // the databases live at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(UserProfilesContentProvider.CONTENT_URI, "edutorid=?", new String[] {"TEST-ALT-1"});
        ContentValues v = new ContentValues();
        v.put("edutorid", "TEST-ALT-1");
        v.put("email", "a@b.c");
        v.put("rollno", "12");
        // insert returns the new row's URI; the update and delete below target that URI, so each
        // is expected to affect exactly one row.
        Uri row = resolver.insert(UserProfilesContentProvider.CONTENT_URI, v);

        // The edutorid is appended as a path segment rather than passed as a selection.
        Uri byId = Uri.withAppendedPath(UserProfilesContentProvider.EDUTORID_FIELD_CONTENT_URI, "TEST-ALT-1");
        assertEquals("a@b.c", one(resolver.query(byId, null, null, null, null), "email"));

        ContentValues change = new ContentValues();
        change.put("rollno", "13");
        assertEquals(1, resolver.update(row, change, null, null));
        assertEquals("13", one(resolver.query(byId, null, null, null, null), "rollno"));

        assertEquals(1, resolver.delete(row, null, null));
        // Once the row is deleted, the edutorid lookup finds nothing and the email reads as null.
        assertNull(one(resolver.query(byId, null, null, null, null), "email"));
    }

    @Test
    public void aListQueriedBeforeAnInsertIsStillRead() {
        resolver.delete(UserProfilesContentProvider.CONTENT_URI, "edutorid=?", new String[] {"TEST-ALT-3"});
        // The cursor is opened before the insert and moved only afterwards; the test passes as
        // long as neither step throws.
        Cursor list = resolver.query(UserProfilesContentProvider.CONTENT_URI, null, null, null, null);
        ContentValues v = new ContentValues();
        v.put("edutorid", "TEST-ALT-3");
        v.put("email", "c@d.e");
        resolver.insert(UserProfilesContentProvider.CONTENT_URI, v);
        list.moveToFirst();
        list.close();
        // The inserted row is removed only after the cursor is closed.
        resolver.delete(UserProfilesContentProvider.CONTENT_URI, "edutorid=?", new String[] {"TEST-ALT-3"});
    }

    @Test
    public void profileDataPowerchipAndUserStatusShareTheDatabase() {
        resolver.delete(ProfileDataContentProvider.CONTENT_URI, "user_id=?", new String[] {"7705"});
        resolver.delete(PowerchipContentProvider.CONTENT_URI, "serial=?", new String[] {"TEST-S-9"});
        resolver.delete(USER_STATUS, "altelin_id=?", new String[] {"TEST-ALT-1"});
        ContentValues profile = new ContentValues();
        // user_id is stored as a number but matched with the string "7705" in the selection below.
        profile.put("user_id", 7705);
        profile.put("firstname", "Asha");
        resolver.insert(ProfileDataContentProvider.CONTENT_URI, profile);
        assertEquals("Asha", one(resolver.query(ProfileDataContentProvider.CONTENT_URI, null, "user_id=?", new String[] {"7705"}, null), "firstname"));

        ContentValues chip = new ContentValues();
        // _id is given explicitly here, unlike in the chip test that follows.
        chip.put("_id", 1);
        chip.put("serial", "TEST-S-9");
        resolver.insert(PowerchipContentProvider.CONTENT_URI, chip);
        assertEquals("TEST-S-9", one(resolver.query(Uri.withAppendedPath(PowerchipContentProvider.SERIAL_FIELD_CONTENT_URI, "TEST-S-9"), null, null, null, null), "serial"));

        ContentValues status = new ContentValues();
        status.put("altelin_id", "TEST-ALT-1");
        status.put("login_status", 1);
        resolver.insert(USER_STATUS, status);
        // The same values are reused with login_status changed; the update must match exactly the
        // one row inserted above.
        status.put("login_status", 0);
        assertEquals(1, resolver.update(USER_STATUS, status, "altelin_id=?", new String[] {"TEST-ALT-1"}));
        assertEquals("0", one(resolver.query(USER_STATUS, null, "altelin_id=?", new String[] {"TEST-ALT-1"}, null), "login_status"));
    }

    @Test
    public void aChipInsertedWithoutAnIdIsReadBackAtTheUriItWasGiven() {
        resolver.delete(PowerchipContentProvider.CONTENT_URI, "serial=?", new String[] {"TEST-S-8"});
        // as the chip check records the current chip: no _id among its values
        ContentValues chip = new ContentValues();
        chip.put("serial", "TEST-S-8");
        // With no _id among the values, the returned URI must still locate the row.
        Uri row = resolver.insert(PowerchipContentProvider.CONTENT_URI, chip);
        assertEquals("TEST-S-8", one(resolver.query(row, null, null, null, null), "serial"));
    }

    @Test
    public void aChangedAvatarIsDownloadedFromItsNewPath() {
        resolver.delete(ProfileDataContentProvider.CONTENT_URI, "user_id=?", new String[] {"7706"});
        resolver.delete(DownloadEntry.CONTENT_URI, "download_file_name=?", new String[] {"profile.jpg"});
        ProfileDataEntry profile = new ProfileDataEntry();
        profile.user_id = 7706;
        profile.web_screen_name = "/avatars/7706/old.jpg";
        // The first call stores the old avatar path; the second changes it and sets
        // photo_file_size to 2048, and the queued profile.jpg download must carry the new path.
        ProfileDataEntry.updateProfile(RuntimeEnvironment.getApplication(), profile);
        profile.web_screen_name = "/avatars/7706/new.jpg";
        profile.photo_file_size = 2048;
        ProfileDataEntry.updateProfile(RuntimeEnvironment.getApplication(), profile);

        String src = one(resolver.query(DownloadEntry.CONTENT_URI, null, "download_file_name=?", new String[] {"profile.jpg"}, null), "src");
        // the queued row would be picked up by the download service in later tests
        resolver.delete(DownloadEntry.CONTENT_URI, "download_file_name=?", new String[] {"profile.jpg"});
        // src is compared from "/avatars" on, so any prefix before the path does not matter.
        assertEquals("/avatars/7706/new.jpg", src.substring(src.indexOf("/avatars")));
    }

    @Test
    public void aUserWithNoStatusRowIsNotLoggedIn() {
        resolver.delete(USER_STATUS, "altelin_id=?", new String[] {"TEST-ALT-2"});
        // setLoginStatus returns false when the id has no status row.
        assertFalse(UserStatusEntry.setLoginStatus(RuntimeEnvironment.getApplication(), "TEST-ALT-2", true));
    }
}
