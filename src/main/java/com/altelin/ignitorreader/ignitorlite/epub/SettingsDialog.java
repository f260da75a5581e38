/*
 * Shows a panel of image buttons that change three reading settings held in public fields of the
 * given controller: font size, single or multi column, and column gap. Each click writes one
 * field, asks the controller to save that setting and refresh the viewer, then closes the panel.
 * When the panel is built, the buttons are looked up, wired to listeners and drawn so that the
 * current setting shows its pressed image. The gap buttons are hidden while single column is on,
 * and their clicks then change nothing.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorwlite.R;

public class SettingsDialog extends Dialog {

    /**
     * Font size choices. drawFontSelected compares controller.fontSize with these by exact
     * equality, so any other value leaves no font button highlighted.
     */
    public static final int SMALL_FONT_SIZE = 75;
    public static final int MEDIUM_FONT_SIZE = 100;
    public static final int LARGE_FONT_SIZE = 125;
    public static final int HUGE_FONT_SIZE = 150;
    /**
     * Gap choices, matched by exact equality in drawColumnGapSelected in the same way as the font
     * sizes.
     */
    public static final int LARGE_COLUMN_GAP = 60;
    public static final int MEDIUM_COLUMN_GAP = 20;
    public static final int SMALL_COLUMN_GAP = 0;
    private ImageButton smallFontButton;
    private ImageButton mediumFontButton;
    private ImageButton lageFontButton;
    private ImageButton hugeFontButton;
    /**
     * Shared with the caller and changed in place. The dialog keeps no copy of the settings.
     */
    private BaseController controller;
    private ImageButton singleColumn;
    private ImageButton multiColumn;
    private ImageButton smallColumnGap;
    private ImageButton mediumColumnGap;
    private ImageButton largeColumnGap;

    public SettingsDialog(Context context, BaseController controller) {
        // Uses the platform light panel theme. The controller is only stored here and is not read
        // until onCreate draws the current state.
        super(context, android.R.style.Theme_Light_Panel);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, because findViewById finds nothing without
        // content. The views must exist before listeners and images are applied to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingspopup);
        // A tap outside closes the panel without changing any setting.
        setCanceledOnTouchOutside(true);
        findViews();
        addListeners();
        drawSelected();
    }

    private void findViews() {
        smallFontButton = (ImageButton) findViewById(R.id.font_size_small);
        mediumFontButton = (ImageButton) findViewById(R.id.font_size_medium);
        lageFontButton = (ImageButton) findViewById(R.id.font_size_large);
        hugeFontButton = (ImageButton) findViewById(R.id.font_size_huge);
        singleColumn = (ImageButton) findViewById(R.id.single_coulmn);
        multiColumn = (ImageButton) findViewById(R.id.multi_column);
        smallColumnGap = (ImageButton) findViewById(R.id.small_column_distance);
        mediumColumnGap = (ImageButton) findViewById(R.id.medium_column_distance);
        largeColumnGap = (ImageButton) findViewById(R.id.large_column_distance);
    }

    private void addListeners() {
        // Each listener sets the field first, because the save and update calls that follow take
        // no arguments. It then dismisses the panel. The highlight is drawn only in onCreate, so a
        // click does not redraw it.
        smallFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.fontSize = SMALL_FONT_SIZE;
                controller.addFontSizeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        mediumFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.fontSize = MEDIUM_FONT_SIZE;
                controller.addFontSizeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        lageFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.fontSize = LARGE_FONT_SIZE;
                controller.addFontSizeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        hugeFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.fontSize = HUGE_FONT_SIZE;
                controller.addFontSizeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        singleColumn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Switching the column type does not touch columnGap. A gap chosen earlier
                // therefore comes back when multi-column is turned on again.
                controller.isMultiColumned = false;
                controller.addColumnTypeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        multiColumn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                controller.isMultiColumned = true;
                controller.addColumnTypeToPreferences();
                controller.updateViewerSettings();
                dismiss();
            }
        });
        smallColumnGap.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // This guard keeps columnGap unchanged while single column is on. The dialog
                // closes in either case.
                if (controller.isMultiColumned) {
                    controller.columnGap = SMALL_COLUMN_GAP;
                    controller.addColumnGapToPreferences();
                    controller.updateViewerSettings();
                }
                dismiss();
            }
        });
        mediumColumnGap.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (controller.isMultiColumned) {
                    controller.columnGap = MEDIUM_COLUMN_GAP;
                    controller.addColumnGapToPreferences();
                    controller.updateViewerSettings();
                }
                dismiss();
            }
        });
        largeColumnGap.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (controller.isMultiColumned) {
                    controller.columnGap = LARGE_COLUMN_GAP;
                    controller.addColumnGapToPreferences();
                    controller.updateViewerSettings();
                }
                dismiss();
            }
        });
    }

    /**
     * Each helper first resets its buttons to their normal images, then marks at most one of them
     * as pressed.
     */
    private void drawSelected() {
        drawFontSelected();
        drawColumnTypeSelected();
        drawColumnGapSelected();
    }

    private void drawColumnGapSelected() {
        smallColumnGap.setImageResource(R.drawable.small_column_distance_normal);
        mediumColumnGap.setImageResource(R.drawable.medium_column_distance_normal);
        largeColumnGap.setImageResource(R.drawable.large_column_distance_normal);
        // INVISIBLE hides the gap buttons but keeps their space, so the rest of the layout does
        // not shift when the mode changes.
        if (controller.isMultiColumned) {
            smallColumnGap.setVisibility(View.VISIBLE);
            mediumColumnGap.setVisibility(View.VISIBLE);
            largeColumnGap.setVisibility(View.VISIBLE);
            // For example, a columnGap of 20 matches MEDIUM_COLUMN_GAP and presses the middle
            // button. A value such as 40 matches none, so all three stay normal.
            if (controller.columnGap == SMALL_COLUMN_GAP) {
                smallColumnGap.setImageResource(R.drawable.small_column_distance_onpressed);
            } else if (controller.columnGap == MEDIUM_COLUMN_GAP) {
                mediumColumnGap.setImageResource(R.drawable.medium_column_distance_onpressed);
            } else if (controller.columnGap == LARGE_COLUMN_GAP) {
                largeColumnGap.setImageResource(R.drawable.large_column_distance_onpressed);
            }
        } else {
            smallColumnGap.setVisibility(View.INVISIBLE);
            mediumColumnGap.setVisibility(View.INVISIBLE);
            largeColumnGap.setVisibility(View.INVISIBLE);
        }
    }

    private void drawColumnTypeSelected() {
        singleColumn.setImageResource(R.drawable.single_column_normal);
        multiColumn.setImageResource(R.drawable.multi_column_normal);
        // Exactly one column-type button is shown pressed, chosen by the boolean.
        if (controller.isMultiColumned) {
            multiColumn.setImageResource(R.drawable.multi_column_onpressed);
        } else {
            singleColumn.setImageResource(R.drawable.single_column_onpressed);
        }
    }

    private void drawFontSelected() {
        smallFontButton.setImageResource(R.drawable.settings_font_small_normal);
        mediumFontButton.setImageResource(R.drawable.settings_font_medium_normal);
        lageFontButton.setImageResource(R.drawable.settings_font_large_normal);
        hugeFontButton.setImageResource(R.drawable.settings_font_huge_normal);
        // For example, a fontSize of 125 equals LARGE_FONT_SIZE and presses the large button. A
        // value of 110 presses none.
        if (controller.fontSize == SMALL_FONT_SIZE) {
            smallFontButton.setImageResource(R.drawable.settings_font_small_pressed);
        } else if (controller.fontSize == MEDIUM_FONT_SIZE) {
            mediumFontButton.setImageResource(R.drawable.settings_font_medium_pressed);
        } else if (controller.fontSize == LARGE_FONT_SIZE) {
            lageFontButton.setImageResource(R.drawable.settings_font_large_pressed);
        } else if (controller.fontSize == HUGE_FONT_SIZE) {
            hugeFontButton.setImageResource(R.drawable.settings_font_huge_pressed);
        }
    }
}
