/*
 * Holds a style: an optional background color with an alpha, and visual descriptors keyed by name
 * that Widget.attachStyle turns into child visuals.
 */
package org.quarenix.cuiframework;

import java.util.Collection;
import java.util.HashMap;

public class Appearance
{
	private Vec3    background;
	private float   alpha = 0;
	
    private final HashMap<String, VisualDescriptor>	bindings = new HashMap<String, VisualDescriptor>();

    public Collection<VisualDescriptor> getBindings()
    {
    	return bindings.values();
    }

    public void putBinding(VisualDescriptor desc)
    {
    	// A descriptor whose name is already present replaces the earlier one, so getBindings
    	// yields at most one descriptor per name.
    	bindings.put(desc.name, desc);
    }

	public Vec3 getBackground() {
		return background;
	}

	public float getAlpha() {
		return alpha;
	}
}
