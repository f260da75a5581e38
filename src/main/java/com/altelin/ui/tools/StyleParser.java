/*
 * Offers a static parse method for a style string; calling it has no effect.
 */
package com.altelin.ui.tools;

public class StyleParser {
	public static void parse (String style){
		
	}
}
