/*
 * Component kinds AltelinView.getType can report; BUTTON is the only one.
 */
package com.altelin.ui.constants;

public class HandledComponents {

	public enum ComponentList {
		BUTTON
	}
}
