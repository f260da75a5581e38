/*
 * Shows a light panel dialog of zoom and day/night buttons and reports each press to a
 * SettingChangeListener without closing itself. The night-mode row's visibility is held in a field
 * and applied only when the dialog builds its views, so it must be set before the dialog is first
 * shown. Touching outside the panel cancels the dialog.
 */
package com.altelin.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.altelin.library.R;

public class SettingsDialog extends Dialog {

    private ImageButton zoomOutButton, zoomInButton, dayModeButton, nightModeButton;
    private LinearLayout nightModeLayout;
    /**
     * Pending visibility for the night-mode row; it defaults to VISIBLE and is only read in
     * onCreate.
     */
    private int nightModeLayoutVisible = View.VISIBLE;
    private SettingChangeListener changeListener;

    public SettingsDialog(Context context, SettingChangeListener changeListener) {
        super(context, android.R.style.Theme_Light_Panel);
        this.changeListener = changeListener;
    }

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_dialog);
        setCanceledOnTouchOutside(true);
        // Views must be found before listeners are attached and visibility is set, since both use
        // the fields that findViews fills.
        findViews();
        addListeners();
        nightModeLayout.setVisibility(nightModeLayoutVisible);
    }

    private void findViews() {
        zoomOutButton = (ImageButton)findViewById(R.id.zoom_out_button);
        zoomInButton = (ImageButton)findViewById(R.id.zoom_in_button);
        dayModeButton = (ImageButton)findViewById(R.id.day_mode_button);
        nightModeButton = (ImageButton)findViewById(R.id.night_mode_button);
        nightModeLayout = (LinearLayout)findViewById(R.id.night_mode_layout);
    }

    private void addListeners() {
        this.zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zoom out reports false and zoom in reports true; the dialog stays open, so each
                // press fires its own callback.
                changeListener.onZoomChange(false);
            }
        });

        this.zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeListener.onZoomChange(true);
            }
        });

        this.dayModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Day mode reports false and night mode reports true.
                changeListener.onNightModeToggle(false);
            }
        });

        this.nightModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeListener.onNightModeToggle(true);
            }
        });
    }

    /**
     * Stores the value only and does not touch the view, so a call after onCreate has run has no
     * visible effect.
     */
    public void setNightModeLayoutVisibility(int visibility) {
        nightModeLayoutVisible = visibility;
    }

    public interface SettingChangeListener {
        public void onZoomChange(boolean zoomIn);

        public void onNightModeToggle(boolean isNightMode);
    }

}
