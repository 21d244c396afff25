/*
 * Cache item for a web URL, compared case-insensitively along with size and reflection state.
 */
package org.quarenix.cuiframework.cache2;

public class WebItem extends CacheItem
{
	private ItemInfo info = null;
	private String url = null;

	public WebItem(String url)
	{
		super(0);
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}

	@Override
	protected ItemInfo createInfo()
	{
		// Info is created once; its key is the URL hash in hex.
		if (info == null)
			info = new ItemInfo("web", Integer.toHexString(url.hashCode()));
		return info;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& (o instanceof WebItem)
			&& isSameState(((WebItem)o))
			&& ((WebItem)o).getUrl().equalsIgnoreCase(url);
	}

}
