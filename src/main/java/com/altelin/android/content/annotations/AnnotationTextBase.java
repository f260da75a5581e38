/*
 * Base for annotations tied to text, holding timestamps, a title, body text and a list of region
 * rectangles in page units. The homing and bounding rectangles are unions of the regions, computed
 * on demand and cached until addRegion clears them. write and read serialize the fields in one
 * fixed order, and the two must match.
 */
package com.altelin.android.content.annotations;

import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * With text content associated with it
 * 
 */
public abstract class AnnotationTextBase extends AnnotationBase 
{
	protected List<RectF> regions = new ArrayList<RectF>();
	private RectF homingRect;
	private RectF boundingRect;
	
	private long created, updated;
	private String title = "", content;
	
	public AnnotationTextBase(AnnotationType t, PageModel pm) 
	{
		super(t, pm);
	}
	
	public AnnotationTextBase(AnnotationType t, PageModel pm, String title, String content, long created, long upd) 
	{
		super(t, pm);
		this.title = title;
		this.content = content;
		this.created = created;
		this.updated = upd;
	}
	
	public void addRegion(RectF r)
	{
		this.regions.add(r);
		this.homingRect = null;
		this.boundingRect = null;
	}
	
	public String getTitle()
	{
		// A null title reads as an empty string, which lets write pass it to writeUTF.
		return title == null ? "" : title;
	}
	
	public void setTitle(String t)
	{
		this.title = t;
	}
	
	public String getContent()
	{
		return content == null ? "" : content;
	}
	
	public void setContent(String c)
	{
		this.content = c;
	}
	
	/**
	 * Time when it was created
	 */
	public long getCreated()
	{
		return created;
	}
	
	public void setCreated(long created)
	{
		this.created = created;
	}

	/**
	 * Time when it was updated
	 */
	public long getUpdated()
	{
		return updated;
	}
	
	public void setUpdated(long upd)
	{
		this.updated = upd;
	}
	
	@Override
	public RectF getHomingRect() 
	{
		// RectF.union skips empty rects, so with no non-empty region nothing is cached and null is
		// returned. Insetting by -10 grows each side, so (0,0,100,20) becomes (-10,-10,110,30).
		if(this.homingRect != null) return this.homingRect;
		
		RectF r = new RectF();
		for(RectF rr : regions)
			r.union(rr);
		
		if(!r.isEmpty())
		{
			r.inset(-10, -10);
			this.homingRect = r; 
		}
		
		return this.homingRect;
	}
	
	@Override
	public RectF getBoundingRect() 
	{
		if(this.boundingRect != null) return this.boundingRect;
		
		RectF r = new RectF();
		for(RectF rr : regions)
			r.union(rr);
		
		if(!r.isEmpty())
		{
			this.boundingRect = r; 
		}
		
		return this.boundingRect;
	}
	
	@Override
	protected void write(DataOutputStream out) throws IOException 
	{
		// Writes two longs, two UTF strings, a count, then four floats per region; writeUTF throws
		// if a string encodes to over 65535 bytes.
		out.writeLong(created);
		out.writeLong(updated);
		out.writeUTF(getTitle());
		out.writeUTF(getContent());
		
		out.writeInt(regions.size());
		for(RectF r : regions)
		{
			out.writeFloat(r.left);
			out.writeFloat(r.top);
			out.writeFloat(r.right);
			out.writeFloat(r.bottom);
		}
	}

	@Override
	protected void read(DataInputStream in) throws IOException
	{
		created = in.readLong();
		updated = in.readLong();
		title = in.readUTF();
		content = in.readUTF();
		
		// Regions read here are appended to any already held.
		int size = in.readInt();
		while(size-- > 0)
		{
			regions.add(new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
		}
	}

}
