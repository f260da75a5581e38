/*
 * Keeps a ring of 20 page slots behind one lazily created instance. addPage records a visit, and
 * getPrev and getNext walk a cursor back and forth through the recorded visits. The static fields
 * current (the cursor) and head (the newest slot) are shared by every caller. Each index change
 * wraps modulo HISTORY_COUNT, so the 21st page overwrites the oldest slot.
 */
package com.altelin.ignitorlite;

public class BookNavigationHistory 
{
	private static BookNavigationHistory INSTANCE;
	
	private static final int HISTORY_COUNT = 20;
	private static PageData[] locations = new PageData[HISTORY_COUNT];
	private static int current = 0;
	private static int head = 0;
	
	
	private BookNavigationHistory()
	{
	}
	
	public static BookNavigationHistory  getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new BookNavigationHistory();
			for(int i = 0; i < locations.length; i++)
			{
				locations[i] = new PageData();
			}
		}
		
		return INSTANCE;
	}

	public void addPage(String bookId, int pageIndex)
	{
		// Adding moves the cursor forward and makes that slot the newest, so getNext can no longer
		// reach entries that were ahead of the cursor after stepping back.
		head = hereToNext();
		locations[current].setData(bookId, pageIndex);
	}
	
	public void addPage(String bookId, String bookTitle, String pageTitle, String url)
	{
		head = hereToNext();
		locations[current].setData(bookId, bookTitle, pageTitle, url);
	}

    public PageData getPrev()
    {
        // At the newest entry, the first step back returns that newest entry itself and leaves the
        // cursor one slot behind it; for example, with pages in slots 1 and 2 it returns slot 2
        // and current becomes 1.
        if(current == head)
        {
            hereToPrev();
            return locations[head];
        }
        else if((current - 1 + HISTORY_COUNT) % HISTORY_COUNT == head)  // there is no prev.
        {
            return null;
        }
        else if(locations[current].bookType != 0)
        {
            // Once stepped back, the cursor sits one slot behind the entry last returned, so the
            // entry at the cursor is the next one back.
            PageData prev = locations[current];
            hereToPrev();
            return prev;
        }

        return null;
    }

    public PageData getNext()
    {
        // It moves forward only while the cursor is behind the newest slot, and returns the slot
        // it lands on.
        return (current != head)?locations[hereToNext()]:null;
    }

    private int hereToPrev()
    {
        current = (current - 1 + HISTORY_COUNT) % HISTORY_COUNT;
        return current;
    }

    private int hereToNext()
    {
        current = (current + 1) % HISTORY_COUNT;
        return current;
    }

}
