package org.quarenix.cuiframework.data;

import android.content.ComponentName;

/**
 * An installed activity whose icon can be cached; its id is the flattened component name.
 */
public final class AppInfo
{
	public final String id;
	private final ComponentName component;

	public AppInfo(ComponentName component)
	{
		this.component = component;
		// A null component fails here with NullPointerException; the id never changes afterwards.
		this.id = component.flattenToString();
	}

	public ComponentName getComponent()
	{
		return component;
	}

	@Override
	public int hashCode()
	{
		// Names the icon's disk-cache file, so it must stay the same between runs.
		return id.hashCode();
	}
}
