package org.quarenix.cuiframework.cache2;

/**
 * Plain descriptor whose dirty and sizeLabel fields are filled in by CacheItem.getInfo.
 */
public class ItemInfo
{
	public String category;
	public String key;
	public boolean dirty;
	public String sizeLabel;

	public ItemInfo(String category, String key)
	{
		this.category = category;
		this.key = key;
	}
}
