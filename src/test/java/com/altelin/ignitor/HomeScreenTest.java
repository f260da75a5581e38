/*
 * Checks the home screen for a signed-in user. Before each test, one enabled book for that user is
 * inserted through the book details provider, and after each test it is deleted by user id, so the
 * shelf always has known content. Each test builds the home activity with Robolectric, works its
 * views by clicks, and then checks the next started intent or the shared catalog singleton. The
 * two drawer tests step the main looper in 50 ms slices and call computeScroll each time, so the
 * drawer's opening animation can run to its end. The QR test chains three activities and builds
 * each one from the intent the previous one started.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.common.app.settings.AboutAppActivity;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.navigation.NsMenuItemModel;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.datamanagers.QrInfoManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home: the bookshelf card counts the user's enabled books, the shelf lists them, a tap opens the book's
 * contents; the menu button and the action bar's home button open the navigation drawer, whose items
 * open their screens; the QR card's scanner shows a scanned course's books on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The user id is written to both preference files and to the singleton preferences, and it is
     * also what clean() deletes by.
     */
    static final String USER = "ES-20201";
    static final String BOOK = "BOOK-HOME-1";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        signIn(app);
        // Rows left for this user by an earlier run are removed before the single book is
        // inserted, so the shelf count below is exactly one.
        clean();
        ContentValues book = new ContentValues();
        book.put("user_id", USER);
        book.put("book_id", BOOK);
        book.put("name", "Physics Part One");
        // The book is marked enabled because the card counts enabled books; with any other status
        // the card would not read 1 Books.
        book.put("book_status", "enabled");
        book.put("url", "http://127.0.0.1/" + BOOK);
        app.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, book);
    }

    /**
     * This is static and package-visible so other tests can sign in the same way. It uses commit
     * rather than apply, which writes synchronously, so an activity built right after it sees the
     * id and the logged-in flag.
     */
    static void signIn(Context context) {
        context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("altelin_id", USER).commit();
        context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit().putBoolean("LOGGED_IN", true).commit();
        Preferences.getInstance(context, true).setAltelinId(USER);
    }

    @After
    public void clean() {
        // USER contains no % or _, so this like matches the id exactly; setUp also calls this
        // method before inserting.
        app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "user_id like ?", new String[]{USER});
    }

    @Test
    public void shelfListsTheUsersBookAndOpensItsContents() {
        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class).setup().get();
        // Idling lets work posted during setup run before the card's text is read.
        ShadowLooper.idleMainLooper();
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        // The bookshelf card is the list's first child, and the QR card is the second, which the
        // QR test relies on.
        View bookshelfCard = cards.getChildAt(0);
        assertEquals("1 Books", ((TextView) bookshelfCard.findViewById(R.id.book_shelf)).getText().toString());

        bookshelfCard.performClick();
        RecyclerView shelf = home.findViewById(R.id.bookshelf_books_list);
        assertEquals(View.VISIBLE, shelf.getVisibility());
        // The shelf is measured and laid out by hand so that it has child views to read under the
        // test runner.
        shelf.measure(0, 0);
        shelf.layout(0, 0, 1000, 1000);
        View first = shelf.getChildAt(0);
        assertEquals("Physics Part One", ((TextView) first.findViewById(R.id.book_title)).getText().toString());

        first.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentsDisplayActivity.class.getName(), next.getComponent().getClassName());
        // Opening a book also makes it the catalog's current book.
        assertEquals(BOOK, AltelinCatalog.getinstance().getCurrentBook().getBookId());
    }

    @Test
    public void drawerItemOpensItsScreen() {
        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.home_navigation_menu).performClick();
        // Twenty steps of 50 ms give the drawer one second of simulated time, and each
        // computeScroll moves its settle animation forward.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView menu = home.findViewById(R.id.left_drawer);
        // The title at position 1 is checked first, so a reordered menu fails here rather than at
        // the intent check below.
        int privacy = 1;
        assertEquals("Privacy Policy", ((NsMenuItemModel) menu.getAdapter().getItem(privacy)).title);
        // Passing the same value as child index, position and id assumes the list is unscrolled,
        // with its first rows shown.
        menu.performItemClick(menu.getChildAt(privacy), privacy, privacy);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), next.getComponent().getClassName());
        // The about screen picks the page it shows from the lnp extra.
        assertEquals("privacypolicy", next.getStringExtra("lnp"));

        int support = 2; // the contact and support screen
        menu.performItemClick(menu.getChildAt(support), support, support);
        assertEquals(ContactUs.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionBarHomeButtonOpensTheDrawer() {
        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // A true return means the activity handled the home item itself.
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void scannedCourseCodeShowsItsBooksOnTheShelf() {
        // This is a course-type QR record tied to BOOK, and the scanner looks it up later by the
        // code HOME-QR-1.
        QrInfo code = new QrInfo();
        code.qrCode = "HOME-QR-1";
        code.targetGuid = "course-1";
        code.assetType = "course";
        code.bookId = BOOK;
        QrInfoManager.insertAndGetRecord(code);

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        // Tapping the second card, the QR card, starts the scanner.
        cards.getChildAt(1).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(AssestQRScannerActivity.class.getName(), scan.getComponent().getClassName());

        AssestQRScannerActivity scanner = Robolectric.buildActivity(AssestQRScannerActivity.class, scan).setup().get();
        // The decoded text is given to handleResult directly, with no camera, raw bytes or result
        // points.
        scanner.handleResult(new Result("HOME-QR-1", null, null, BarcodeFormat.QR_CODE));
        Intent shelf = shadowOf(scanner).getNextStartedActivity();
        assertTrue(shelf.getBooleanExtra("SHOW_BOOK_SHELF", false));

        // A home screen built from the scanner's intent opens straight on the shelf because of its
        // SHOW_BOOK_SHELF extra.
        IgnitorHomeScreenActivity shown = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, shelf).setup().get();
        RecyclerView books = shown.findViewById(R.id.bookshelf_books_list);
        assertEquals(View.VISIBLE, books.getVisibility());
        // The scanned course becomes the catalog's current course, and it holds just the one book.
        assertEquals(BOOK, AltelinCatalog.getinstance().getCurrentCourse().getBookById(BOOK).getBookId());
        assertEquals(1, books.getAdapter().getItemCount());
    }
}
