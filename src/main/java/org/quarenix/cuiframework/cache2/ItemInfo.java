package org.quarenix.cuiframework.cache2;

/**
 * Plain descriptor whose reflected and sizeLabel fields are filled in by CacheItem.getInfo.
 */
public class ItemInfo
{
	public String category;
	public String key;
	public boolean reflected;
	public String sizeLabel;

	public ItemInfo(String category, String key)
	{
		this.category = category;
		this.key = key;
	}
}
