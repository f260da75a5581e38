package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.datamanagers.QrInfoManager;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.AppServer;

/**
 * After a school-ID sign-in, the calls that need the user are known by the
 * session: profile edit and password change, an asset QR code, the QR asset list and the home
 * screen's extra cards.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInCallsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private SignedIn run;

    @Before
    public void start() throws Exception {
        // Runs before setup as well, clearing what an earlier test or an interrupted run left in
        // the app's storage.
        clean();
        server = StandInServer.start(app, tmp.newFolder("data"));
        // The organisation record with id 1720 is stored first, so the user gets id 1721, the id
        // the qr_assigned record below names. It also makes the user index 1 in the users
        // collection, which the tests read.
        String user = StandInServer.addUser(server, 1720, Map.of("school_uid", "S1721", "password", "secret", "name", "Asha", "grade", "8"))
                .get("altelin_id").getAsString();
        // The package is built in a temporary folder and served as SRV-B1.zip. It is then assigned
        // to the user, so the sign-in's sync has a book to fetch.
        server.addBook("SRV-B1", "SRV-B1.zip", BookSyncTest.pack(tmp.newFolder("books"), "SRV-B1", "SRV-Physics"), null);
        server.assignBook(user, "SRV-B1", 365);
        // Both codes point at the course SRV-COURSE inside SRV-B1.
        server.put("qr_codes", qr("SRV-QR1"));
        server.put("qr_codes", qr("SRV-QR2"));
        JsonObject assigned = new JsonObject(); // a code the user scanned on another device
        assigned.addProperty("user_id", "1721");
        assigned.addProperty("qr_code", "SRV-QR2");
        server.put("qr_assigned", assigned);
        JsonObject card = new JsonObject();
        // Keys ending in "color" get a colour value and the rest get "SRV " plus the key, so the
        // title becomes "SRV title", the text the card test looks for.
        for (String key : new String[] {"card_type", "image_url", "title", "description", "launch_url", "bg_color", "button_color",
                "button_text", "desc_text_color", "title_text_color"})
            card.addProperty(key, key.endsWith("color") ? "#336699" : "SRV " + key);
        card.addProperty("position", 3);
        server.put("cards", card);

        run = SignedIn.withSchoolId(app, "S1721", "secret");
        // Every test starts only after the sign-in's sync has stored SRV-B1's details, waiting up
        // to 60 seconds. A timeout fails the setup.
        assertTrue(run.runUntil(() -> com.altelin.Cursors.one(app.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                null, "book_id=?", new String[] {"SRV-B1"}, null), "book_id") != null, 60));
    }

    /**
     * Builds a course-type code inside SRV-B1. A test that needs a book code changes asset_type on
     * the result.
     */
    private static JsonObject qr(String code) {
        JsonObject qr = new JsonObject();
        qr.addProperty("qr_code", code);
        qr.addProperty("target_guid", "SRV-COURSE");
        qr.addProperty("asset_type", "course");
        qr.addProperty("book_id", "SRV-B1");
        return qr;
    }

    @After
    public void clean() throws Exception {
        if (server != null) server.stop();
        // SRV-B2 is added by one test only. Both the downloaded zip and its unpacked folder are
        // deleted.
        for (String book : new String[] {"SRV-B1", "SRV-B2"}) {
            app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "download_file_name=?", new String[] {book + ".zip"});
            BookSyncTest.delete(new File(BookSyncTest.BOOKS + book + ".zip"));
            BookSyncTest.delete(new File(BookSyncTest.BOOKS + book));
            app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id=?", new String[] {book});
        }
        // The pattern matches only codes with the SRV- prefix, including the one a test inserts
        // straight into local storage.
        BooksOpenHelper.getDatabaseInstance(app).getDatabase().delete("qr_info", "qr_code like ?", new String[] {"SRV-%"});
    }

    private static String awaitToast() throws InterruptedException {
        // Clears earlier toasts, so null means no new toast yet. Polls up to 100 times, 100 ms
        // apart, and returns null if none appears.
        ShadowToast.reset();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileEditAndPasswordChangeAreAccepted() throws Exception {
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        EditText name = profile.findViewById(R.id.profile_name);
        profile.findViewById(R.id.edit_profile).performClick(); // the first tap starts editing
        name.setText("Asha Rao");
        // The second tap sends the edited name.
        profile.findViewById(R.id.edit_profile).performClick();
        assertEquals("Profile updated", awaitToast());
        // Index 1 is the user, since index 0 is the organisation record added before it.
        assertEquals("Asha Rao", server.col("users").get(1).getAsJsonObject().get("name").getAsString());

        // Captured before the change, so the new hash can be compared with it.
        String oldHash = server.col("users").get(1).getAsJsonObject().get("password_sha256").getAsString();
        profile.findViewById(R.id.set_password).performClick();
        // The password fields are in the latest dialog, so they are found through its window's
        // decor view.
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.old_password)).setText("secret");
        ((EditText) dialog.findViewById(R.id.new_password)).setText("secret2");
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("secret2");
        dialog.findViewById(R.id.fab_update_password).performClick();
        // Only requires that the toast contains the phrase, not that it matches exactly.
        assertTrue(awaitToast().contains("Password changed"));
        assertNotEquals(oldHash, server.col("users").get(1).getAsJsonObject().get("password_sha256").getAsString());
    }

    @Test
    public void assetQrCodeIsAssignedAndOpensAndAnUnknownOneIsRefused() throws Exception {
        AssestQRScannerActivity scanner = Robolectric.buildActivity(AssestQRScannerActivity.class).setup().get();
        // Passes a scan result in as the camera would, with a code the server does not know.
        scanner.handleResult(new Result("SRV-NOPE", null, null, BarcodeFormat.QR_CODE));
        // Waits, up to about 10 seconds, while the alert still shows the searching message.
        for (int i = 0; i < 100 && "Searching asset...".equals(message()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("This QR code is not recognised", message());

        // SRV-QR1 is known but not yet assigned to the user, so scanning it should assign it.
        scanner.handleResult(new Result("SRV-QR1", null, null, BarcodeFormat.QR_CODE));
        Intent shelf = started(scanner);
        assertEquals(IgnitorHomeScreenActivity.class.getName(), shelf.getComponent().getClassName());
        assertTrue(shelf.getBooleanExtra("SHOW_BOOK_SHELF", false));
        // Index 1, because index 0 is the seeded SRV-QR2 assignment.
        assertEquals("SRV-QR1", server.col("qr_assigned").get(1).getAsJsonObject().get("qr_code").getAsString());
    }

    @Test
    public void bookQrCodeOpensTheSyncedBook() throws Exception {
        // The book's package must finish downloading before a book code can open it. Waits up to
        // 60 seconds for the "downloaded" status.
        assertTrue(run.runUntil(() -> "downloaded".equals(com.altelin.Cursors.one(app.getContentResolver().query(DownloadEntry.CONTENT_URI,
                null, "download_file_name=?", new String[] {"SRV-B1.zip"}, null), "status")), 60));
        // Same record shape as the course codes, but with asset_type set to book.
        JsonObject qr = qr("SRV-QR3");
        qr.addProperty("asset_type", "book");
        server.put("qr_codes", qr);

        AssestQRScannerActivity scanner = Robolectric.buildActivity(AssestQRScannerActivity.class).setup().get();
        scanner.handleResult(new Result("SRV-QR3", null, null, BarcodeFormat.QR_CODE));
        assertEquals(ContentsDisplayActivity.class.getName(), started(scanner).getComponent().getClassName());
    }

    @Test
    public void storedBookQrCodeOpensTheBookAssignedSinceTheLastSync() throws Exception {
        // A second package, served only now.
        server.addBook("SRV-B2", "SRV-B2.zip", BookSyncTest.pack(tmp.newFolder("books2"), "SRV-B2", "SRV-Maths"), null);
        server.assignBook(server.col("users").get(1).getAsJsonObject().get("altelin_id").getAsString(), "SRV-B2", 365); // after the sign-in's sync
        QrInfo code = new QrInfo();
        code.qrCode = "SRV-QR4";
        code.targetGuid = "SRV-B2";
        code.assetType = "book";
        code.bookId = "SRV-B2";
        // The code goes straight into the local qr_info table.
        QrInfoManager.insertAndGetRecord(code);

        AssestQRScannerActivity scanner = Robolectric.buildActivity(AssestQRScannerActivity.class).setup().get();
        scanner.handleResult(new Result("SRV-QR4", null, null, BarcodeFormat.QR_CODE));
        Intent[] next = {null};
        // runUntil also starts the services the scanner asks for while this screen waits. The
        // array lets the lambda keep the intent it read, and intents with no component are
        // skipped.
        assertTrue(run.runUntil(() -> (next[0] = shadowOf(scanner).getNextStartedActivity()) != null && next[0].getComponent() != null, 60));
        assertEquals(ContentsDisplayActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The next screen the scanner starts, the sync requests it starts on the way left out. */
    private static Intent started(AssestQRScannerActivity scanner) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, and returns null if no screen is started in that
        // time.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(scanner).getNextStartedActivity();
            // An intent without a component is not a screen, so it is dropped and polling goes on.
            if (next != null && next.getComponent() == null) next = null;
        }
        return next;
    }

    @Test
    public void qrAssetListAndExtraCardsAreReadFromTheServer() throws Exception {
        // Waits up to 30 seconds for the sign-in's QR list to store SRV-QR2 locally.
        assertTrue(run.runUntil(() -> QrInfoManager.getFirst("SRV-QR2") != null, 30));
        assertEquals("SRV-COURSE", QrInfoManager.getFirst("SRV-QR2").targetGuid);

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        // Measures and lays out on each pass, because the list builds child views for its items
        // only during layout. Without that, texts would find no card.
        for (int i = 0; i < 100 && !texts(cards).contains("SRV title"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 5000);
        }
        assertTrue(texts(cards).contains("SRV title"));
    }

    private static String message() {
        // String.valueOf turns a null message into the text "null" rather than failing the
        // comparison.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Collects depth-first the text of every TextView under view, including view itself.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
