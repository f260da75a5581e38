/*
 * Shows a light panel for one bookmark, with a colour swatch and label for each entry of
 * WebColors.COLORS and a Delete button below them. The rows are built in code into the bedit_root
 * layout when the dialog is created. Picking a colour or confirming deletion closes the panel and
 * hands the bookmark to the controller, which makes the actual change.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorwlite.R;

public class BookMarkEditDialog extends Dialog {
  private BookMark bm;
  private BaseController controller;

  public BookMarkEditDialog(BaseController controller, BookMark bm) {
    super(controller.getContext(), android.R.style.Theme_Light_Panel);
    this.controller = controller;
    this.bm = bm;
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bookmark_edit_dialog);
    LinearLayout root = (LinearLayout) findViewById(R.id.bedit_root);
    //                       ll -> colorbox  + text
    int totalColors = WebColors.COLORS.length;
    // Swatch and label share this listener, and each view's tag holds its index into
    // WebColors.COLORS, so both views of a row pick the same colour.
    final View.OnClickListener colorChoiceListener = new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
        // Retrieve the target color
        Integer index = (Integer)v.getTag();
        final WebColors.Color wcolor = WebColors.COLORS[index];
        // Only a real change is passed on: choosing the colour the bookmark already has just
        // closes the panel and leaves its update date alone.
        if (bm.getColor() != wcolor.value) {
          bm.setUpdationDate(System.currentTimeMillis());
          controller.setBookMarkColor(bm, wcolor);
        }
      }
    };
    final View.OnClickListener deleteListener = new View.OnClickListener() {
      public void onClick(View v) {
          // One listener serves both confirmation buttons. Only the positive one closes the edit
          // panel and deletes; No leaves the panel open.
          DialogInterface.OnClickListener deleteConfirmationListener =
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                  dismiss();
                  controller.deleteBookMark(bm);
                  break;
                case AlertDialog.BUTTON_NEGATIVE:
                  break;
                }
              }
            };
          AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
          builder.setMessage("Delete "+bm.getTypeName()+"?");
          builder.setPositiveButton("Yes", deleteConfirmationListener);
          builder.setNegativeButton("No", deleteConfirmationListener);
          builder.setInverseBackgroundForced(true);
          builder.show();
      }
    };
    Context ctx = controller.getContext();
    for (int i = 0; i < totalColors; i++) {
      Integer index = new Integer(i);
      WebColors.Color wcolor = WebColors.COLORS[i];
      // Colour values carry no alpha byte, so full opacity is ORed in. For example, 0x00FF00
      // becomes 0xFF00FF00. The listener compares the raw value without it.
      int color = wcolor.value | 0xff << 24;
      LinearLayout ll = new LinearLayout(ctx);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      ViewGroup.LayoutParams lllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      ll.setLayoutParams(lllp);
      {
        LinearLayout cb = new LinearLayout(ctx);
        cb.setBackgroundColor(color);
        cb.setTag(index);
        cb.setOnClickListener(colorChoiceListener);
        LinearLayout.LayoutParams cblp = new LinearLayout.LayoutParams(40, 40);
        cblp.leftMargin = 8;
        cblp.rightMargin = 2;
        cblp.bottomMargin = 3;
        // The first row gets a larger top margin (7 instead of 3), which spaces the list from the
        // panel's top edge.
        if (i == 0)
          cblp.topMargin = 7;
        else
          cblp.topMargin = 3;
        cb.setLayoutParams(cblp);
        ll.addView(cb);
      }
      {
        TextView tv = new TextView(ctx);
        tv.setText(wcolor.name);
        // The label is drawn in the same opaque colour as its swatch, so the name previews the
        // colour.
        tv.setTextColor(color);
        tv.setTag(index);
        tv.setOnClickListener(colorChoiceListener);
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.leftMargin = 5;
        tvlp.rightMargin = 8;
        tvlp.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(tvlp);
        ll.addView(tv);
      }
      root.addView(ll);
    }
    Button deletion = new Button(ctx);
    deletion.setText("  Delete  ");
    deletion.setOnClickListener(deleteListener);
    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    blp.topMargin = 8;
    blp.bottomMargin = 5;
    blp.gravity = Gravity.CENTER;
    deletion.setLayoutParams(blp);
    root.addView(deletion);
    // These views were added after setContentView, so a layout pass is requested to show them.
    root.requestLayout();
  }
}
