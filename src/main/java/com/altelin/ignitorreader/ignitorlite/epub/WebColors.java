package com.altelin.ignitorreader.ignitorlite.epub;

/**
 * The colours a bookmark can be given, with the same translucency as the default annotation
 * colours.
 */
public class WebColors {

	public static class Color {
		public final String name;
		public final int value;

		public Color(String name, int value) {
			this.name = name;
			this.value = value;
		}
	}

	public static final Color[] COLORS = {
		new Color("Yellow", 0x77ffff00),
		new Color("Green", 0x7700ff00),
		new Color("Blue", 0x7700bfff),
		new Color("Pink", 0x77ff69b4),
		new Color("Grey", 0x77c0c0c0),
	};
}
