package com.altelin.ui.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The resource types ViewHandler replaces from a theme, by their resource type names.
 */
public class HandledResources {

	public enum ResourceTypes {
		DRAWABLE, COLOR
	}

	public static final Map<String, ResourceTypes> RES_STRING_ENUM_MAP = new HashMap<String, ResourceTypes>();

	static {
		RES_STRING_ENUM_MAP.put("drawable", ResourceTypes.DRAWABLE);
		RES_STRING_ENUM_MAP.put("color", ResourceTypes.COLOR);
	}
}
