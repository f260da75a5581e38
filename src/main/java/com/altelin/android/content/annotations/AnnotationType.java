/*
 * Lists annotation kinds, each with a numeric code for storage, a display name returned by
 * toString, and a flag set only for highlight, strikethrough and underline.
 */
package com.altelin.android.content.annotations;

public enum AnnotationType
{
	HIGHLIGHT(1, "Highlight" , true),
	STRIKETHROUGH(2, "StrikeThrough" , true),
	
	UNDERLINE(3, "Underline", true),
	FREEDRAW(4, "Draw" , false),
	NOTE(5, "Note", false),
	ASSET(6, "Asset", false),
	ERASER(7, "Eraser", false);
	
	private int type; 
	private String name;
	private boolean isText;
	
	private AnnotationType(int type, String name, boolean isText) 
	{
		this.type = type;
		this.name = name;
		this.isText = isText;
	}
	
	public int getType() 
	{
		return type;
	}
	
	public boolean isTextAnnotation()
	{
		return isText;
	}
	
	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Inverse of getType, so a new constant needs a case here; an unknown code throws
	 * IllegalArgumentException.
	 */
	public static AnnotationType fromType(int type) 
	{
		switch (type) 
		{
			case 1: return HIGHLIGHT;
			case 2: return STRIKETHROUGH;
			case 3: return UNDERLINE;
			case 4: return FREEDRAW;
			case 5: return NOTE;
			case 6: return ASSET;
			case 7: return ERASER;
			default:
				throw new IllegalArgumentException("Unknown annotation type");
		}
	}
	
}
