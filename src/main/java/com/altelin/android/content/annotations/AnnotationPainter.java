/*
 * Renders annotations onto a canvas through one shared painter per annotation type, held in a
 * static map filled when the class loads. Callers get a painter with getPainter and call draw with
 * PaintArgs, which carries the canvas, a page-to-pixel scale, a context for resources and an
 * offset used for assets. Each painter keeps one Paint whose colour updateColor changes per
 * annotation. The note and asset painters cache the bitmaps they decode.
 */
package com.altelin.android.content.annotations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.manager.LPHelper;
import com.altelin.android.content.manager.R;

import java.util.HashMap;

/**
 * 
 * This draws the given annotation onto the canvas.
 * 
 */
public class AnnotationPainter
{
	/**
	 * The high byte is alpha, so 0x60 makes the mark colours translucent, while the asset colour
	 * is opaque.
	 */
	public static int DEFAULT_COLOR_HILIGHT = 0x60FFFF80;
	public static int DEFAULT_COLOR_STRIKETHROUGH = 0x60FF3333;
	public static int DEFAULT_COLOR_UNDERLINE = 0x6026BB26;
	public static int DEFAULT_COLOR_FREE_DRAW = 0x60F08080;
	public static int DEFAULT_COLOR_NOTE = 0x60FFFF00;
	public static int DEFAULT_COLOR_ASSET = 0xFFFFFFFF;
	
	/**
	 * ASSET and ERASER have no case and fall to Color.BLACK, so ASSET here differs from the
	 * DEFAULT_COLOR_ASSET its painter starts with.
	 */
	public static int getDefaultColor(AnnotationType type)
	{
		switch(type)
		{
			case HIGHLIGHT 			:return DEFAULT_COLOR_HILIGHT;
			case STRIKETHROUGH		:return DEFAULT_COLOR_STRIKETHROUGH;
			case UNDERLINE 			:return DEFAULT_COLOR_UNDERLINE;
			case FREEDRAW			:return DEFAULT_COLOR_FREE_DRAW;
			case NOTE				:return DEFAULT_COLOR_NOTE;
				default: return Color.BLACK;
		}
	}
	
	
	/**
	 * These are shared singletons, so a colour set by updateColor stays on the painter until the
	 * next draw changes it.
	 */
	public static HighLightPainter HIGHLIGHT_PAINTER = new HighLightPainter();
	public static StrikeThroughPainter STRIKETHROUGH_PAINTER = new StrikeThroughPainter();
	public static UnderlinePainter UNDERLINE_PAINTER = new UnderlinePainter();
	public static FreeDrawPainter FREEDRAW_PAINTER = new FreeDrawPainter();
	public static NotePainter NOTE_PAINTER = new NotePainter();
	public static AssetPainter ASSET_PAINTER = new AssetPainter();
	
	/**
	 * ERASER is not registered, so getPainter returns null for it.
	 */
	private static HashMap<AnnotationType, AnnotationPainter> painters = new HashMap<AnnotationType, AnnotationPainter>();
	static
	{
		painters.put(AnnotationType.HIGHLIGHT, HIGHLIGHT_PAINTER);
		painters.put(AnnotationType.STRIKETHROUGH, STRIKETHROUGH_PAINTER);
		painters.put(AnnotationType.UNDERLINE, UNDERLINE_PAINTER);
		painters.put(AnnotationType.FREEDRAW, FREEDRAW_PAINTER);
		painters.put(AnnotationType.NOTE, NOTE_PAINTER);
		painters.put(AnnotationType.ASSET, ASSET_PAINTER);
	}
	
	public static AnnotationPainter getPainter(AnnotationType t)
	{
		return painters.get(t);
	}
	public static AnnotationPainter getPainter(AnnotationBase a)
	{
		return getPainter(a.getType());
	}
	
	protected Paint p = new Paint();
	protected int color, defColor;
	
	/**
	 * defColor keeps the starting colour so updateColor can restore it.
	 */
	private AnnotationPainter(int color)
	{
		this.color = color;
		this.defColor = color;
		p.setColor(color);
	}
	
	/**
	 * A foreground of 0 restores the default. Example: the highlight painter gets fg 0xFF0000FF
	 * and switches to it, and a later highlight with fg 0 sets it back to 0x60FFFF80. An unchanged
	 * colour skips setColor.
	 */
	protected void updateColor(AnnotationBase a)
	{
		int c = a.getFG();
		if(c != 0 && c != color)
		{
			p.setColor(c);
			color = c;
		}
		else if (c == 0 && color != defColor)
		{
			p.setColor(defColor);
			color = defColor;
		}
	}
	
	public void draw(PaintArgs args, AnnotationBase a)
	{
	}
	
	private static class UnderlinePainter extends AnnotationPainter
	{
		private UnderlinePainter()
		{
			super(DEFAULT_COLOR_UNDERLINE);
			p.setStyle(Paint.Style.STROKE);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(2);
		}	
		/**
		 * Draws one line per region just above its bottom edge, so bottom 100 at scale 2 gives y =
		 * 199.2.
		 */
		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			updateColor(a);
			
			float scale = args.scale;
			Canvas c = args.c;
			UnderlineAnnotation ua = (UnderlineAnnotation)a;
			for(RectF r : ua.regions)
			{
				float y = (r.bottom - 0.4f) * scale;
				c.drawLine(r.left * scale, y, r.right * scale, y, p);
			}
		}
	}
	
	private static class StrikeThroughPainter extends AnnotationPainter
	{
		private StrikeThroughPainter()
		{
			super(DEFAULT_COLOR_STRIKETHROUGH);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(2);
		}
		
		/**
		 * The line sits 60 percent of the way down each region, so top 10, bottom 20 and scale 2
		 * give y = (10 + 6) * 2 = 32.
		 */
		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			updateColor(a);
			
			float scale = args.scale;
			Canvas c = args.c;
			StrikeThroughAnnotation ua = (StrikeThroughAnnotation)a;
			for(RectF r : ua.regions)
			{
				float y = (r.top + (r.bottom - r.top) * 0.6f) * scale;
				c.drawLine(r.left * scale, y, r.right * scale, y, p);
			}
		}
	}
	
	private static class HighLightPainter extends AnnotationPainter
	{
		private HighLightPainter()
		{
			super(DEFAULT_COLOR_HILIGHT);
			p.setStyle(Paint.Style.FILL);
		}
		
		/**
		 * Merges regions sharing the same bottom into one rectangle per line.
		 */
		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			updateColor(a);
			Canvas c = args.c;
			float scale = args.scale;
			HighLightAnnotation ha = (HighLightAnnotation)a;
			// The local path shadows the field p, which is why the fill paint is reached as this.p
			// below. Only consecutive regions with equal bottoms merge, so (0,0,50,10),
			// (60,0,100,10) and (0,12,80,22) give (0,0,100,10) and (0,12,80,22).
			Path p = new Path();
			RectF prev = null;
			for(RectF r : ha.regions)
			{
				if(prev == null) prev = new RectF(r);
				if(prev.bottom == r.bottom)
				{
					prev.union(r);
				}
				else
				{
					p.addRect(prev.left * scale, prev.top * scale, prev.right * scale, prev.bottom * scale, Path.Direction.CCW);
					prev = new RectF(r);
				}
			}
			
			// prev is null only for an empty region list, in which case nothing is drawn;
			// otherwise the last pending line is added before the single drawPath.
			if(prev != null)
			{
				p.addRect(prev.left * scale, prev.top * scale, prev.right * scale, prev.bottom * scale, Path.Direction.CCW);
				c.drawPath(p, this.p);
			}			
		}
	}

	private static class FreeDrawPainter extends AnnotationPainter
	{
		private FreeDrawPainter()
		{
			super(DEFAULT_COLOR_FREE_DRAW);
			p.setStyle(Paint.Style.STROKE);
		}

		/**
		 * Skips updateColor, because each segment is stroked with its own stored paint along a
		 * path rebuilt at the current scale.
		 */
		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			FreeDrawAnnotation fda = (FreeDrawAnnotation)a;
			for(FreeDrawAnnotation.Segment s : fda.getSegments())
			{
				PathActions pa = s.getPathActions();
				args.c.drawPath(pa.toPath(args.scale), s.gs.p);
			}
			
		}
	}
	
	private static class NotePainter extends AnnotationPainter
	{
		private Bitmap noteImage;
		
		private NotePainter()
		{
			super(DEFAULT_COLOR_NOTE);
			p.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			// Decoded from resources on the first draw and reused after, then drawn unresized at
			// the scaled top-left of the bounding rect.
			if(noteImage == null)
			{
				noteImage = ((BitmapDrawable)args.context.getResources().getDrawable(R.drawable.an_note_over)).getBitmap();
			}
			
			if(noteImage != null)
			{
				RectF r = a.getBoundingRect();
				args.c.drawBitmap(noteImage, r.left * args.scale, r.top * args.scale, p);
			}
		}
	}
	
	/**
	 * Asset painter
	 */
	private static class AssetPainter extends AnnotationPainter
	{
		/**
		 * imageCache holds icons for inactive assets and aimageCache holds icons for active ones,
		 * both keyed by content type.
		 */
		private HashMap<ContentConstant.ContentTypes, Bitmap> imageCache = new HashMap<ContentConstant.ContentTypes, Bitmap>();
		private HashMap<ContentConstant.ContentTypes, Bitmap> aimageCache = new HashMap<ContentConstant.ContentTypes, Bitmap>();
		
		private AssetPainter()
		{
			super(DEFAULT_COLOR_ASSET);
			p.setStyle(Paint.Style.STROKE);
		}

		/**
		 * On a cache miss the icon is decoded, given a background, and its pixel size is stored on
		 * the annotation; a decode that yields null is cached as null.
		 */
		private Bitmap getImage(PaintArgs args, AssetAnnotation aa)
		{
			Bitmap image = null;
			
			ContentConstant.ContentTypes c = aa.getContentType();
			if(aa.active)
			{
				image = this.aimageCache.get(c);
				if(image == null)
				{
					image = BitmapFactory.decodeResource(args.context.getResources(), LPHelper.getImageForTypea(c));
					if(image != null)
					{
						image = addBackGround(image);
						aa.setSize(image.getWidth(), image.getHeight());
					}
					aimageCache.put(c, image);
				}
			}
			else
			{
				image = this.imageCache.get(c);
				if(image == null)
				{
					image = BitmapFactory.decodeResource(args.context.getResources(), LPHelper.getImageForType(c));
					if(image != null)
					{
						image = addBackGround(image);
						aa.setSize(image.getWidth(), image.getHeight());
					}
					imageCache.put(c, image);
				}
			}
			return image;
		}
		
		@Override
		public void draw(PaintArgs args, AnnotationBase a)
		{
			AssetAnnotation aa = (AssetAnnotation) a;
			Bitmap b = getImage(args, aa);
			if(b != null)
			{
				RectF r = a.getBoundingRect();
				// Only this painter adds args.mx and args.my, and it adds them after scaling.
				args.c.drawBitmap(b, r.left * args.scale + args.mx, r.top * args.scale + args.my, p);
			}
		}
	}
	
	/**
	 * Builds a same-size ARGB_8888 bitmap with a fixed-colour fill at alpha 200, then draws the
	 * source with that paint, so the icon also gets that alpha.
	 */
	private static Bitmap addBackGround(Bitmap src)
	{
		Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.parseColor("#ec5564") | 0xAA000000);
		p.setAlpha(200);
		
		c.drawRect(new Rect(0, 0, src.getWidth(), src.getHeight()), p);
		c.drawBitmap(src, 0, 0, p);
		
		return b;
	}
}
