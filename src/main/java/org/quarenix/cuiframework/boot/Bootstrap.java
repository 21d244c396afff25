package org.quarenix.cuiframework.boot;

import org.quarenix.cuiframework.CuiActivity;
import org.quarenix.cuiframework.CuiCore;

/**
 * Builds the engine for an activity before its base class sets up.
 */
public final class Bootstrap
{
	/**
	 * No instances; the class only holds init.
	 */
	private Bootstrap()
	{
	}

	public static void init(CuiActivity activity)
	{
		CuiCore.initialize(activity);
	}
}
