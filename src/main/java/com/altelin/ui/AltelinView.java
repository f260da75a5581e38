package com.altelin.ui;

import com.altelin.ui.constants.HandledComponents;

/**
 * A themeable widget of this package; getType names the kind of component it is, or null.
 */
public interface AltelinView {

	HandledComponents.ComponentList getType();
}
