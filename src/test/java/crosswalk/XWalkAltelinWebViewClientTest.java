/*
 * Checks the Crosswalk web view client's request interception against files in a book folder under
 * the chip location. The test writes a small page as m.bin, adds a matching row to the shared
 * KeysTable provider, points the catalog at the book, then asks the client for the mapped URL and
 * for one that climbs out of the book with "..". The first must come back byte for byte; the
 * second must give null.
 */
package crosswalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import c3.e1.w0.AltelinWebViewClientTest.KeysTable;
import c3.e1.w0.SSF;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The Crosswalk view's requests: a chip file is served through the keys table, paths leaving the chip are not. */
@RunWith(RobolectricTestRunner.class)
public class XWalkAltelinWebViewClientTest {

    /**
     * KeysTable.rows and the catalog singleton are static and outlive the test, so both are
     * cleared for other tests.
     */
    @After
    public void closeBook() {
        KeysTable.rows.clear();
        AltelinCatalog.getinstance().setContentItemPath(null);
    }

    @Test
    public void aChipFileIsServedAndPathsLeavingTheChipAreNot() throws Exception {
        Robolectric.setupContentProvider(KeysTable.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        File book = new File(Constants.getPowerChipLocation(), "book2");
        book.mkdirs();
        byte[] page = "<p>Map</p>".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(book, "m.bin"))) {
            out.write(page);
        }
        // Maps /map.html to the stored file m.bin with mime text/html and a size of 10, the byte
        // length of "<p>Map</p>"; the key column is null because the page is written unencrypted,
        // and the last column holds the book folder.
        KeysTable.rows.add(new Object[] {"/map.html", "m.bin", "", "", "text/html", 10L, null, book.getAbsolutePath()});
        AltelinCatalog.getinstance().setPackage(false);
        AltelinCatalog.getinstance().setContentItemPath(book.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XWalkAltelinWebView view = new XWalkAltelinWebView(activity);
        XWalkAltelinWebViewClient client = new XWalkAltelinWebViewClient(view, activity);

        // The client is expected to read the mapped m.bin and return its bytes as the response
        // data.
        InputStream served = client.shouldInterceptLoadRequest(view, "file://" + book.getAbsolutePath() + "/map.html").getData();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = served.read()) != -1; ) read.write(b);
        assertArrayEquals(page, read.toByteArray());

        // Three ".." segments would resolve outside the book folder, so no response may be given.
        assertNull(client.shouldInterceptLoadRequest(view,
                "file://" + book.getAbsolutePath() + "/../../../etc/map.html"));
    }
}
