/*
 * Text view that sets a bundled Roboto Regular typeface in every constructor and resolves compound
 * drawable ids through an optional theme. The int overload turns each id into a Drawable via
 * getResourceValue and then calls the Drawable overload; other methods swap in other asset fonts.
 */
package com.altelin.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.altelin.ui.tools.AttributeParser;
import com.altelin.ui.tools.ViewHandler;

public class TextView extends android.widget.TextView {
	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Called after super, so it replaces any typeface the superclass applied from XML styles.
		setFont_Roboto_Regular(context);
	}
	
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
		setFont_Roboto_Regular(context);
	}

	public TextView(Context context) {
		super(context);
		setFont_Roboto_Regular(context);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		setCompoundDrawablesWithIntrinsicBounds(getResourceValue(left),
				getResourceValue(top), getResourceValue(right),
				getResourceValue(bottom));
	}
	
	/**
	 * Id 0 means no drawable on that side. With a non-default, non-null AttributeParser.THEME, a
	 * themed drawable found by entry name wins; otherwise, or after a NotFoundException, the id is
	 * loaded from the app resources.
	 */
	private Drawable getResourceValue(int id) {
		Drawable icon = null;
		if (id == 0)
			return icon;
		
		Resources resources = getResources();
		// equalsIgnoreCase on the literal tolerates a null THEME, and the following null check
		// then skips the theme branch.
		if (!"default".equalsIgnoreCase(AttributeParser.THEME) &&
				AttributeParser.THEME != null) {
			try {
				String resourceName = resources.getResourceEntryName(id);
				icon = ViewHandler.getThemeDrawable(resourceName);
				if (icon != null || resourceName == null)
					return icon;
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} 
		
		return resources.getDrawable(id);
	}
	
	/**
	 * Each call loads a new Typeface from assets; the asset must exist or createFromAsset throws.
	 */
	public void setFont_Roboto_Regular(Context context) {
		Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		setTypeface(custom_font);
	}
	
	public void setFont_Roboto_Bold(Context context) {
		Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		setTypeface(custom_font);
	}
	
	public void setFont_Georgia_Regular(Context context) {
		Typeface custom_font = Typeface
				.createFromAsset(context.getAssets(), "fonts/Georgia_Regular.ttf");
		setTypeface(custom_font);
	}
	
	public void setSummerRegularFont(Context context) {
		Typeface custom_font = Typeface
				.createFromAsset(context.getAssets(), "fonts/Summer_Regular.ttf");
		setTypeface(custom_font);
	}
}
