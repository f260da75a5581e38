/*
 * Plain data for one drawer row: a title, an icon resource id, a header flag and a badge counter;
 * the shorter constructors default the counter to 0 and the header flag to false.
 */
package com.altelin.ignitor.navigation;

public class NsMenuItemModel
{
    public String title;
    public int iconRes;
    public boolean isHeader;
    public int counter;

    public NsMenuItemModel(String _title, int _iconRes, boolean _header, int _counter)
    {
        title = _title;
        iconRes = _iconRes;
        isHeader = _header;
        counter = _counter;
    }

    public NsMenuItemModel(String _title, int _iconRes, boolean _header)
    {
        this(_title, _iconRes, _header, 0);
    }

    public NsMenuItemModel(String _title, int _iconRes)
    {
        this(_title, _iconRes, false);
    }
}
