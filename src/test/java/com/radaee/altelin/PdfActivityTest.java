/*
 * Builds PDFs in a temporary folder with PDFBox and opens them in PdfActivity through an intent
 * shaped like the inbox's: ACTION_MAIN, an explicit component and the file path as data. A
 * three-page file shows "Page 1 of 3" with a seek bar maximum of 3, and a user change to position
 * 3 shows page 3. A file of non-PDF bytes finishes the activity during create with a toast.
 */
package com.radaee.altelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.radaee.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** An inbox attachment opens in PdfActivity the way the inbox starts it, and its pages can be paged through. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Intent inboxIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The component is named by class name with the application's package, so the intent is
        // explicit.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(),
                "com.radaee.altelin.PdfActivity"));
        // The data is a plain file path, with its space left in ("notice 1.pdf").
        intent.setData(Uri.parse(path));
        return intent;
    }

    @Test
    public void opensAttachmentAndPagesThroughIt() throws Exception {
        File pdf = tmp.newFile("notice 1.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        ActivityController<PdfActivity> controller =
                Robolectric.buildActivity(PdfActivity.class, inboxIntent(pdf.getPath())).setup();
        PdfActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.page_number);
        assertEquals("Page 1 of 3", label.getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.reader_seekbar);
        // The seek bar's maximum equals the page count, and position 3 maps to page 3.
        assertEquals(3, seekBar.getMax());
        // a drag by the user to the third position shows the third page
        seekBar.setProgress(3, false);
        // The listener is invoked by hand with fromUser true; the setProgress call above only
        // moves the bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
        assertEquals("Page 3 of 3", label.getText().toString());
        controller.destroy();
    }

    @Test
    public void aFileThatIsNoPdfClosesTheViewer() throws Exception {
        File notPdf = tmp.newFile("broken.pdf");
        java.nio.file.Files.write(notPdf.toPath(), "not a pdf".getBytes());
        // Only create() is run, since the activity is expected to be finishing right after
        // onCreate.
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, inboxIntent(notPdf.getPath())).create().get();
        assertTrue(activity.isFinishing());
        // The toast tells the user why the viewer closed.
        assertEquals("Unable to open pdf", ShadowToast.getTextOfLatestToast());
        // no empty viewer ("Page 1 of 0") is laid out behind the closing screen
        assertNull(activity.findViewById(R.id.page_number));
    }

    /**
     * Returns Robolectric's ShadowSeekBar for the bar, which exposes the change listener the
     * activity registered.
     */
    private static org.robolectric.shadows.ShadowSeekBar shadowOf(SeekBar seekBar) {
        return org.robolectric.Shadows.shadowOf(seekBar);
    }
}
