/*
 * Recycles Visual objects into three stacks chosen by the visual's layer: -3 for text, -4 for
 * images and -1 for generic visuals. recycle stores a visual in a PoolItem holder from the
 * matching pool and resets it; obtain takes the visual from the last holder or creates a new one.
 * obtainFor picks the layer from the descriptor type and then applies the descriptor. obtain,
 * obtainFor and recycle share the instance lock.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.data.DrawParams;

public class VisualPool {
	ObjectPool textPool;
	ObjectPool imagePool;
	ObjectPool genericPool;
	
	private static final ObjectFactory factory = new PoolFactory();

	public VisualPool() {
		textPool = new ObjectPool(32, factory);
		imagePool = new ObjectPool(32, factory);
		genericPool = new ObjectPool(32, factory);
	}
	
	public synchronized Visual obtain(int layer) {
		Visual obj = null;
		
		if (layer == -3) {
			if(textPool.size > 0){
				obj = ((PoolItem)textPool.get(textPool.size-1)).textItem;
				textPool.releaseAt(textPool.size-1);
			}
			else
				obj = TextVisual.create();
		}
		else if (layer == -4) {
			if(imagePool.size > 0){
				obj = ((PoolItem)imagePool.get(imagePool.size-1)).imageItem;
				imagePool.releaseAt(imagePool.size-1);
			}
			else
				obj = ImageItem.create();
		}
		else if (layer == -1) {
			if(genericPool.size > 0){
				obj = ((PoolItem)genericPool.get(genericPool.size-1)).visualItem;
				genericPool.releaseAt(genericPool.size-1);
			}
			else
				obj = Visual.create();
		}
		
		// Returns null for any layer other than -3, -4 or -1.
		return obj;
	}
	
	public synchronized Visual obtainFor(VisualDescriptor descriptor, DrawParams drawParams,int layer) {
		Visual obj = null;
		
		if (descriptor.type == TextVisual.class) {
			obj = this.obtain(-3);
		} else if (descriptor.type == ImageItem.class) {
			obj = this.obtain(-4);
		}
		
		// Null for descriptor types other than TextVisual and ImageItem, so the generic pool is
		// never used here.
		if(obj != null)
			(obj.getBinder()).applyDescriptor(obj, descriptor, drawParams,layer);
		
		return obj;
	}

	void releaseAll() {
		textPool.releaseAll();
		imagePool.releaseAll();
		genericPool.releaseAll();
	}
	
	public synchronized void recycle(Visual source) {
		boolean released = false;
		
		if (source.layer == -3) {
			// Once 32 visuals are stored, the source is dropped without a reset.
			if (textPool.size < 32) {
				PoolItem next = (PoolItem)textPool.take();
				next.textItem = (TextVisual) source;
				released = true;
			}
		}  else if (source.layer == -4) {
			if (imagePool.size < 32) {
				PoolItem next = (PoolItem)imagePool.take();
				next.imageItem = (ImageItem) source;
				released = true;
			}
		} else if (source.layer == -1) {
			if (genericPool.size < 32) {
				PoolItem next = (PoolItem)genericPool.take();
				next.visualItem = source;
				released = true;
			}
		}
		if (released)
			source.reset();
	}
}
