/*
 * Pooled holder with one slot per visual kind; reset clears all three slots.
 */
package org.quarenix.cuiframework;

class PoolItem extends Poolable {
	public TextVisual textItem;
	public ImageItem imageItem;
	public Visual visualItem;
	
	public PoolItem() {}
	
	@Override
	public void reset() {
		imageItem = null;
		textItem = null;
		visualItem = null;
	}
}
