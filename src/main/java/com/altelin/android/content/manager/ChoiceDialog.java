package com.altelin.android.content.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * base implementation for choice dialogs
 *
 */
public class ChoiceDialog extends Dialog {
	/**
	 * define desired button shape 
	 *
	 */
	public enum Shape {CIRCLE, SQUARE, HEXAGON};
	
	/**
	 * define desired dialog layout
	 *
	 */
	public enum Layout {CIRCLE, RECTANGLE};

	/**
	 * dismiss listener for choice dialog
	 *
	 */
	public interface OnDismissListener {
		/**
		 * action to execute when dismiss dialog
		 */
		void dismissAction();
	}

	protected Context context;
	/**
	 * Nothing here registers this with the Dialog's own dismiss; subclasses call dismissAction()
	 * themselves.
	 */
	protected OnDismissListener onDismissListenerr;
	protected Shape buttonShape = Shape.CIRCLE;
	private Layout dialogLayout = Layout.RECTANGLE;

	/**
	 * simple constructor
	 * @param context
	 */
	public ChoiceDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 * @param theme
	 */
	public ChoiceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 */
	public ChoiceDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// context stays null with this constructor, so subclasses that read it need one of the
		// other constructors.
		super(context, cancelable, cancelListener);
	}
	/**
	 * get desired dismiss listener for dialog
	 * @return
	 */
	public OnDismissListener gettOnDismissListener() {
		return onDismissListenerr;
	}
	/**
	 * customized the dialog dismiss listener for certain actions
	 * @param onDismissListenerr
	 */
	public void settOnDismissListener(OnDismissListener onDismissListenerr) {
		this.onDismissListenerr = onDismissListenerr;
	}

	/**
	 * get selected button shape on {@link Shape}
	 * @return
	 */
	
	public Shape getButtonShape() {
		return buttonShape;
	}

	/**
	 * set custom button shape
	 *
	 * @param buttonShape
	 */
	public void setButtonShape(Shape buttonShape) {
		this.buttonShape = buttonShape;
	}

	/**
	 * get selected dialog layout, rectangle or circle.{@link Layout}
	 * @return
	 */
	public Layout getDialogLayout() {
		return dialogLayout;
	}
	/**
	 * set layout 
	 * @param dialogLayout
	 */
	public void setDialogLayout(Layout dialogLayout) {
		this.dialogLayout = dialogLayout;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the dialog closes only through a choice calling
		// dismissAction().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
