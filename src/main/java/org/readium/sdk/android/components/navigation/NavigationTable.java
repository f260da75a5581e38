package org.readium.sdk.android.components.navigation;

/**
 * Represents a navigation table for a particular page-spread.
 *
 * It might be only a part of navigation table
 *
 */
public class NavigationTable extends NavigationElement {

	final private String type;
	final private String sourceHref;

	/**
	 * NavigationTable
	 * @param typeString  page-list, toc, landmark
	 *
	 */
	public NavigationTable(String typeString, String myTitle, String source)
	{
		super(myTitle);
		type = typeString;
		sourceHref = source;
 	}

	/**
	 * getType
	 * @return page-list, toc, landmark
	 */
	public String getType()
	{
		return type;
	}


	/**
	 * getSourceHref
	 * @return original tag source for calculated content
	 */
	public String getSourceHref() {
		return sourceHref;
	}

}
