/*
 * Menu action labelled "Delete" that deletes its annotation using the context and then notifies
 * its callback.
 */
package com.altelin.android.content.manager;

import android.content.Context;

import com.altelin.android.content.annotations.AnnotationBase;

public class AnnotDeleteAction extends ActionBase {

	public AnnotDeleteAction(Context context, AnnotationBase annot) {
		super(context, annot);
	}

	@Override
	public void run() {
		annot.delete(context);
		doNotify();
	}

	@Override
	public String getLabel() {
		return "Delete";
	}

}
