/*
 * Turns user drags of the navigation seek bar into page jumps within the current spine item,
 * treating each 100 progress units as one page: progress 250 opens page 2. Nothing happens without
 * a current idRef or when the page is unchanged.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.widget.SeekBar;

public class NavigationBarListener  implements SeekBar.OnSeekBarChangeListener {
    private BookController controller;
public NavigationBarListener(BookController controller) {
	this.controller=controller;
}
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            if (controller.idRef != null) {
                int newpageNumber = progress / 100;
                if (controller.pageNumber != newpageNumber) {

                    controller.openSpineItemPage(controller.idRef, newpageNumber);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


}
