/*
 * A mutable model of one user annotation with plain accessors and two derived behaviours. While
 * color is 0 it is replaced by a default chosen from the type, and setting the content URI parses
 * chapter and topic names out of its path.
 */
package com.altelin.android.content.annotations;

import com.altelin.android.lib.utils.Log;

public class BookMark
{
    /**
     * These type codes drive setDefaultColor and getTypeName.
     */
    public static final int BOOK_MARK = 1;
    public static final int NOTE = 2;
    public static final int HIGHLIGHT = 3;
    public static final int UNDERLINE = 4;

    public boolean pdfannot;

    /**
     * The id is -1 until setId is called.
     */
    protected int id = -1;
    protected int type;
    protected long creationDate;
    protected long updationDate;
    protected int color;
    protected int category;
    protected String text;
    protected String data;
    protected String cfi;
    protected String cfiEnd;
    protected int startOffset;
    protected int endOffset;
    protected String contentURI;
    protected String sectionID;
    protected String sectionName;
    protected String bookName;
    protected String contentId;
    private String bookId;
    private String chapterName;
    private String topicName;

    public int pageNumber;


    /**
     * Chapter and topic start as empty strings rather than null, so they are safe to read before
     * setContentURI runs.
     */
    public BookMark()
    {
        this.chapterName = "";
        this.topicName = "";
        this.pageNumber = -1;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The default color applies only while color is still 0. After setType(HIGHLIGHT) followed by
     * setType(NOTE), the highlight color stays because it is no longer 0.
     */
    public void setType(int type)
    {
        this.type = type;
        if(color == 0)
            setDefaultColor();
    }

    public long getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(long creationDate)
    {
        this.creationDate = creationDate;
    }

    public long getUpdationDate()
    {
        return updationDate;
    }

    public void setUpdationDate(long updationDate)
    {
        this.updationDate = updationDate;
    }

    public int getColor()
    {
        return color;
    }

    private void setDefaultColor()
    {
        if(color == 0)
        {
            // An unrecognised type leaves color at 0.
            switch (type)
            {
                case BOOK_MARK:
                    color = 0x77c0c0c0;
                    break;

                case NOTE:
                    color = 0x77ffff7f;
                    break;

                case HIGHLIGHT:
                    color = 0x77ffff00;//yellow
                    break;

                case UNDERLINE:
                    color = 0x77808000;
                    break;
            }
        }
    }

    public void setColor(int color)
    {
        this.color = color;
        // setColor(0) falls back to the type's default, but if no type has been set yet it stays
        // 0.
        if(color == 0)
            setDefaultColor();
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public String getCfiEnd() {
        return cfiEnd;
    }

    public void setCfiEnd(String cfiEnd) {
        this.cfiEnd = cfiEnd;
    }

    public int getStartOffset()
    {
        return startOffset;
    }

    public void setStartOffset(int startOffset)
    {
        this.startOffset = startOffset;
    }

    public int getEndOffset()
    {
        return endOffset;
    }

    public void setEndOffset(int endOffset)
    {
        this.endOffset = endOffset;
    }

    public String getContentURI()
    {
        return contentURI;
    }

    public void setContentURI(String contentURI)
    {
        this.contentURI = contentURI;

        // For "/ch1/topicA/page3", chapter is "ch1" and topic is "topicA"; "/ch1/topicA" gives
        // topic "topicA". For "/ch1", with no second slash, or for a null URI, the exception is
        // caught and chapter and topic keep their previous values.
        try
        {
            String str = contentURI.substring(1);
            int index = str.indexOf("/");
            chapterName = str.substring(0, index);
            topicName = str.substring(index+1);
            index = topicName.indexOf("/");
            if(index != -1) {
                topicName = topicName.substring(0, index);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getTopicName()
    {
        return topicName;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public String getSectionID()
    {
        return sectionID;
    }

    public void setSectionID(String sectionID)
    {
        this.sectionID = sectionID;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getContentId()
    {
       return  contentId;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getSectionName()
    {
        return sectionName;
    }

    public void setSectionName(String sectionName)
    {
        this.sectionName = sectionName;
    }

    public String getTypeName()
    {
        // An unrecognised type returns an empty string.
        switch (type)
        {
            case BOOK_MARK:
                return "Bookmark";

            case NOTE:
                return "Note";

            case HIGHLIGHT:
                return "Highlight";

            case UNDERLINE:
                return "Underline";
        }

        return "";
    }

    public void display(String prefix)
    {
        // This logs at error level under the tag BOOKMARK_DISPLAY and covers only the location and
        // identity fields.
        Log.e("BOOKMARK_DISPLAY", prefix + "startOffset " + startOffset);
        Log.e("BOOKMARK_DISPLAY", prefix + "endOffset " + endOffset);
        Log.e("BOOKMARK_DISPLAY", prefix + "contentURI " + contentURI);
        Log.e("BOOKMARK_DISPLAY", prefix + "bookId " + bookId);
        Log.e("BOOKMARK_DISPLAY", prefix + "cfi " + cfi);
        Log.e("BOOKMARK_DISPLAY", prefix + "cfiEnd " + cfiEnd);
        Log.e("BOOKMARK_DISPLAY", prefix + "sectionID " + sectionID);
        Log.e("BOOKMARK_DISPLAY", prefix + "sectionName " + sectionName);

    }

    public String getBookId()
    {
        return bookId;
    }

    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }

}
