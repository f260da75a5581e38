/*
 * Writes a colors.xml into a theme directory under AttributeParser.LOCATION, selects it through
 * the static AttributeParser.THEME, and builds the app's TextView from attributes that name
 * colours. Colours the theme defines replace the packaged ones; a colour it lacks resolves to the
 * packaged resource. THEME is static and shared, so it is saved before each test and put back
 * after.
 */
package com.altelin.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.altelin.ui.tools.AttributeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A theme on the card recolours the app's widgets by the colour names their layouts use. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private static final String NAME = "theme-test";
    private final File dir = new File(AttributeParser.LOCATION + NAME);
    /**
     * THEME as it was before the test, restored in removeTheme.
     */
    private String before;

    @Before
    public void installTheme() throws Exception {
        before = AttributeParser.THEME;
        // The directory must exist before the file below can be written into it.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "colors.xml"))) {
            out.write(("<resources><color name=\"primary_color\">#123456</color>"
                    + "<color name=\"light_gray\">#abcdef</color></resources>").getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void removeTheme() {
        AttributeParser.THEME = before;
        // The file is deleted before the directory, since File.delete does not remove a directory
        // that still holds files.
        new File(dir, "colors.xml").delete();
        dir.delete();
    }

    @Test
    public void theChosenThemesColoursReplaceThePackagedOnes() {
        // Set before the activity and view are built so the TextView reads the chosen theme.
        AttributeParser.THEME = NAME;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/primary_color")
                .addAttribute(android.R.attr.background, "@color/light_gray").build();

        TextView text = new TextView(activity, attrs);

        // "#123456" has no alpha, so it reads back fully opaque as 0xff123456; the background
        // likewise becomes 0xffabcdef.
        assertEquals(0xff123456, text.getCurrentTextColor());
        assertEquals(0xffabcdef, ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void aColourTheThemeLacksKeepsThePackagedOne() {
        AttributeParser.THEME = NAME;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/white").build();

        TextView text = new TextView(activity, attrs);

        // Compared with the packaged white resource, since the theme file defines no "white".
        assertEquals(activity.getResources().getColor(com.schand.mystudygear.R.color.white), text.getCurrentTextColor());
    }
}
