/*
 * Maps attribute names as written in layout XML, without any namespace prefix, to the kinds of
 * attribute a theme can change. A name that is not in the map gives null from get. The map is
 * filled once, when the class loads.
 */
package com.altelin.ui.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout attributes ViewHandler applies from a theme, by their attribute names.
 */
public class HandledAttrs {

	public enum AttrTypes {
		BACKGROUND, TEXT_COLOR, DRAWABLE_BOTTOM, DRAWABLE_LEFT, DRAWABLE_RIGHT, DRAWABLE_TOP, SRC, LIST_DIVIDER
	}

	public static final Map<String, AttrTypes> ATTR_STRING_ENUM_MAP = new HashMap<String, AttrTypes>();

	static {
		ATTR_STRING_ENUM_MAP.put("background", AttrTypes.BACKGROUND);
		ATTR_STRING_ENUM_MAP.put("textColor", AttrTypes.TEXT_COLOR);
		ATTR_STRING_ENUM_MAP.put("drawableBottom", AttrTypes.DRAWABLE_BOTTOM);
		ATTR_STRING_ENUM_MAP.put("drawableLeft", AttrTypes.DRAWABLE_LEFT);
		ATTR_STRING_ENUM_MAP.put("drawableRight", AttrTypes.DRAWABLE_RIGHT);
		ATTR_STRING_ENUM_MAP.put("drawableTop", AttrTypes.DRAWABLE_TOP);
		ATTR_STRING_ENUM_MAP.put("src", AttrTypes.SRC);
		// The list attribute "divider" maps to LIST_DIVIDER.
		ATTR_STRING_ENUM_MAP.put("divider", AttrTypes.LIST_DIVIDER);
	}
}
