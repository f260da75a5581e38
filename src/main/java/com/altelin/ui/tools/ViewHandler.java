/*
 * Restyles a view from the current external theme by walking its layout attributes, resolving each
 * to a resource type and entry name, and replacing the matching property with theme files from
 * storage. handleAttributes drives the work and dispatches each attribute to background, text
 * color, compound drawable, image source or list divider handling. Colors come from
 * AttributeParser.parseColors and images from getThemeDrawable, which builds paths from
 * AttributeParser.LOCATION, THEME and the app package name. The static context is captured from
 * the first view handled, so getThemeDrawable relies on handleAttributes having run once.
 */
package com.altelin.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altelin.ui.ImageButton;
import com.altelin.ui.ImageView;
import com.altelin.ui.ListView;
import com.altelin.ui.constants.HandledAttrs;
import com.altelin.ui.constants.HandledResources;

import java.io.File;

public class ViewHandler {

	private static final String ANDROID_PACKAGE = "http://schemas.android.com/apk/res/android";
	/**
	 * Captured from the first view passed to handleAttributes and reused afterwards for resources
	 * and the package name.
	 */
	private static Context context;

	public static void handleAttributes(View v, AttributeSet attributes) {
		// No theme or the default theme leaves every view untouched, before any context is
		// captured.
		if ((AttributeParser.THEME == null) || AttributeParser.THEME.equalsIgnoreCase("default")) { return; }
		if (context == null) {
			context = v.getContext();
		}
		Resources resources = context.getResources();
		if (attributes == null) { return; }
		String resourceTypeName = null;
		String resourceName = null;

		for (int i = 0; i < attributes.getAttributeCount(); i++) {

			String name = attributes.getAttributeName(i);
			// Reads the attribute, by name in the android namespace, as a resource reference; -1
			// means the value is not a reference, such as a literal "#ff0000".
			int resId = attributes.getAttributeResourceValue(ANDROID_PACKAGE, name, -1);

			try {

				// For @drawable/bg the type name becomes "drawable" and the name "bg"; for a
				// literal the type stays null and the raw attribute text serves as the name.
				if (resId != -1) {
					resourceTypeName = resources.getResourceTypeName(resId);
				} else
					resourceTypeName = null;

				if (resourceTypeName == null) {
					resourceName = attributes.getAttributeValue(i);
				} else {
					resourceName = resources.getResourceEntryName(resId);
				}

			} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
				// An id that does not resolve skips only this attribute.
				continue;
			}
			HandledResources.ResourceTypes resourceType;
			try {
				resourceType = HandledResources.RES_STRING_ENUM_MAP.get(resourceTypeName);
			} catch (Exception ex) {
				continue;
			}
			HandledAttrs.AttrTypes attrType = HandledAttrs.ATTR_STRING_ENUM_MAP.get(name);
			// Attributes with no handled type are skipped.
			if (attrType == null) {
				continue;
			}
			switch (attrType) {
			case BACKGROUND:
				handleBackground(v, resourceType, resourceName);
				break;
			case TEXT_COLOR:

				// Repeats the name resolution above; unlike there, a lookup failure here returns
				// and leaves the remaining attributes unprocessed.
				try {
					if (resourceTypeName == null) {
						resourceName = attributes.getAttributeValue(i);
					} else {
						resourceName = resources.getResourceEntryName(resId);
					}

				} catch (Resources.NotFoundException ex) {
					ex.printStackTrace();
					return;
				}
				handleTextColor(v, resourceName);

				break;
			case DRAWABLE_BOTTOM:
				try {

					// The break inside this try leaves the switch, so a missing theme image leaves
					// the view's drawables as they were.
					Drawable d = getThemeDrawable(resourceName);
					if (d == null) {
						break;
					}

					// Each call sets all four compound drawables at once, passing null for the
					// three other sides.
					if (v instanceof TextView) {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
					} else if (v instanceof Button) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case DRAWABLE_LEFT:
				try {

					Drawable d = getThemeDrawable(resourceName);
					if (d == null) {
						break;
					}

					if (v instanceof TextView) {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					} else if (v instanceof Button) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case DRAWABLE_RIGHT:
				try {

					Drawable d = getThemeDrawable(resourceName);
					if (d == null) {
						break;
					}
					if (v instanceof TextView) {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					} else if (v instanceof Button) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case DRAWABLE_TOP:
				try {
					Drawable d = getThemeDrawable(resourceName);
					if (d == null) {
						break;
					}
					if (v instanceof TextView) {
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
					} else if (v instanceof Button) {
						((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case SRC:
				try {
					Drawable d = getThemeDrawable(resourceName);
					if (d == null) {
						break;
					}
					// These are the com.altelin.ui ImageView and ImageButton classes, so other
					// image views are not changed.
					if (v instanceof ImageView) {
						((ImageView) v).setImageDrawable(d);
					}

					else if (v instanceof ImageButton) {
						((ImageButton) v).setImageDrawable(d);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case LIST_DIVIDER:
				// The cast expects the com.altelin.ui ListView; any other view type throws
				// ClassCastException here, outside the try.
				ListView lv = (ListView) v;
				String color = AttributeParser.parseColors(resourceName);
				if (color == null) {
					break;
				}
				try {
					// parseColor takes forms like "#RRGGBB" or "#AARRGGBB", e.g. "#80FF0000" for
					// half-transparent red; bad text throws IllegalArgumentException, which is
					// caught.
					ColorDrawable cd = new ColorDrawable(Color.parseColor(color));
					lv.setDivider(cd);
				} catch (final IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Tries drawableName with .png, then .jpg, then .xml under LOCATION + THEME + "/" + package +
	 * "/drawable/"; theme "blue" and name "btn" first check
	 * /mnt/sdcard/themes/blue/<package>/drawable/btn.png. Returns null when none exists.
	 */
	public static Drawable getThemeDrawable(String drawableName) {

		String location = AttributeParser.LOCATION + AttributeParser.THEME + "/" + context.getPackageName()
				+ "/drawable/";
		Drawable d = null;
		if (new File(location + drawableName + ".png").exists()) {
			d = Drawable.createFromPath(location + drawableName + ".png");
		} else if (new File(location + drawableName + ".jpg").exists()) {
			d = Drawable.createFromPath(location + drawableName + ".jpg");
		} else if (new File(location + drawableName + ".xml").exists()) {
			// An .xml marker means a state list built from the _pressed/_selected/_enabled images
			StateListDrawable sd = new StateListDrawable();
			// Each variant goes through the same lookup, so it may itself be a .png, a .jpg or
			// another .xml state set.
			Drawable pressed = getThemeDrawable(drawableName + "_pressed");
			Drawable selected = getThemeDrawable(drawableName + "_selected");
			Drawable enabled = getThemeDrawable(drawableName + "_enabled");
			// StateListDrawable uses the first state set that matches, so pressed wins over
			// selected and selected over enabled; a missing variant is added as null.
			sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
			sd.addState(new int[] { android.R.attr.state_selected }, selected);
			sd.addState(new int[] { android.R.attr.state_enabled }, enabled);
			d = sd;
		}
		return d;

	}

	private static void handleBackground(View v, HandledResources.ResourceTypes resourceType, String resourceName) {
		// Only drawable and color references change the background, e.g. @color/header is looked
		// up by the name "header" in colors.xml.
		if (resourceType == null) { return; }

		switch (resourceType) {
		case DRAWABLE:
			try {
				// A missing theme image passes null, which removes the view's background.
				v.setBackgroundDrawable(getThemeDrawable(resourceName));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		case COLOR:
			try {
				String color = AttributeParser.parseColors(resourceName);
				if (color != null) {
					v.setBackgroundColor(Color.parseColor(color));
				}
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			}
			break;

		}

	}

	/**
	 * The name is looked up in the theme's colors.xml, so a literal such as "#ff0000" applies only
	 * if colors.xml defines a color with that exact name.
	 */
	private static void handleTextColor(View v, String resourceName) {
		if (resourceName == null) { return; }
		try {
			String color = AttributeParser.parseColors(resourceName);
			if (color == null) { return; }
			int clr = Color.parseColor(color);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(clr);
			} else if (v instanceof Button) {
				((Button) v).setTextColor(clr);
			}

		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}

	}
}
