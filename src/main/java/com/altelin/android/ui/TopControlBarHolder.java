/*
 * Looks up the top control bar and its orientation icon and label once from a given content view
 * and keeps them in fields for direct access.
 */
package com.altelin.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.library.R;

public class TopControlBarHolder {

    public LinearLayout mControlBar;

    public final ImageView orientationImage;
    public final TextView orientationText;

    public TopControlBarHolder(View contentView) {
        mControlBar = (LinearLayout)contentView.findViewById(R.id.top_control_bar);

        orientationImage = (ImageView)contentView.findViewById(R.id.Orientation_image);
        orientationText = (TextView)contentView.findViewById(R.id.Orientation_text);
    }
}
