/*
 * Cache item for an app icon; equality uses the app's id plus the size and reflection state kept
 * by CacheItem.
 */
package org.quarenix.cuiframework.cache2;

import org.quarenix.cuiframework.data.AppInfo;

public final class AppIconItem extends CacheItem
{
	private AppInfo appInfo;
	private ItemInfo info;
	
	protected AppIconItem(AppInfo appInfo)
	{
		super(0);
		this.appInfo = appInfo;
	}

	public AppInfo getAppInfo()
	{
		return appInfo;
	}

	@Override
	protected ItemInfo createInfo()
	{
		// Built once and reused; the key is the app info's hash in hex, so 255 gives ff.
		if (info == null)
			info = new ItemInfo("appicon", Integer.toHexString(appInfo.hashCode()));
		return info;
	}

	@Override
	public boolean equals(Object o)
	{
		return hash == o.hashCode()
			&& o instanceof AppIconItem
			&& isSameState(((AppIconItem)o))
			&& ((AppIconItem)o).appInfo.id.equals(appInfo.id);
	}


}
