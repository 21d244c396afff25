/*
 * Layout visitor that puts each child exactly at the offered point and size, copies the tint's x,
 * y and z into the rotation and fixes the weight at 1000 before rendering it. PreloadingPager uses
 * it to place its root panel with the page layout's tint.
 */
package org.quarenix.carousel;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.Rotation;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;

class PlacedLayer extends LayoutVisitor {

	/**
	 * One transform is overwritten for every child rather than allocated per call.
	 */
	private final LayoutState transform = new LayoutState(); 
	private final Rotation tint;
	public PlacedLayer(Rotation tint) {
		this.tint = tint;
	}
    @Override
    public void visitChild(SceneNode src, Point p, Size available) {
        // Nothing complicated, simply anchor the view
        transform.position.x = p.x;
        transform.position.y = p.y;
        transform.position.depth = p.depth;
        transform.size.height = available.height;
        transform.size.width = available.width;
        // The tint rotation components are carried in the rotation fields of the transform.
        transform.rotation.x = tint.x;
        transform.rotation.y = tint.y;
        transform.rotation.z = tint.z;
        transform.weight = 1000; // override
        src.render(transform, true);
    }
}
