/*
 * Holds up to ten page keys for one grid slot and shows them through two view keys that take
 * turns. The constructor adds the first page and builds view 0 from it; the second addPage call
 * builds view 1.
 */
package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.data.DynamicTypedData;
import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.FileKey;

final class GalleryFlipper extends DynamicTypedData
{	
	private FileKey pageViews[] = new FileKey[2];
	private FileKey pageData[] = new FileKey[10];
	private int pageCount = 0;
	private int cursor = 1;
	private int activeSide = 1;
	
	private final CacheKey titleView;
	private final int position;
	
	public GalleryFlipper(CacheKey title, CacheKey firstPage, int gridPos)
	{
		titleView = title;
		position = gridPos;
		addPage(firstPage);
		pageViews[0] = new FileKey(pageData[0].getFilename());
	}
	
	@Override
	public CacheKey get(String name)
	{
		return (name == "title")
					? titleView
					: ((name == "image1")
							? pageViews[0]
									: ((name == "image2") 
											? pageViews[1] 
													: null));
	}

	/**
	 * With three pages, the first call moves to side 0 and cursor 2, so view 0 shows page 2; the
	 * next moves to side 1 with the cursor wrapped to 0. With one page the side stays 0.
	 */
	public void advance()
	{
		if(activeSide == 1)
			activeSide = 0;
		else if(pageCount > 1)
			activeSide = 1;
		
		cursor++;
		if(cursor > pageCount - 1)
			cursor = 0;
		
		pageViews[activeSide].setFilename(pageData[cursor].getFilename());
	}
	
	public boolean addPage(CacheKey item)
	{
		pageData[pageCount] = (FileKey) item;
		if(pageCount == 1)
			pageViews[1] = new FileKey(pageData[pageCount].getFilename());

		return ((++pageCount) == 10);
	}
	public int getPosition() {
		return position;
	}
}
