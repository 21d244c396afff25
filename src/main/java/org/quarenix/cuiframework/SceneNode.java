/*
 * Scene tree node of one of three kinds: it holds a weak reference to a visual, names a sprite
 * looked up at render time through the attached lookup, or groups child nodes. render applies the
 * frame to the visual or sprite, or walks the children with the layout's position and size.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

public final class SceneNode
{
	public String name;
	public Object tag;
	private WeakReference itemRef;
	private WeakReference ownerRef;
	public NodeList children;
	
	public SceneNode(final Visual item)
	{		
		this.itemRef = new WeakReference(item);
	}

	public SceneNode(final String name)
	{		
		this.name = name;
	}

	
	public SceneNode copy()
	{
		// The owner lookup is not copied, so a named copy needs attach before it renders.
		final SceneNode child = new SceneNode(name);
		if(this.itemRef != null)
			child.itemRef = new WeakReference(itemRef.get());
		
		child.tag = this.tag;
		
		if(children != null)
			child.children = children.copy();
		
		return child;
	}
	
	public void render(LayoutState ls, final boolean parentVisible)
	{
		if(itemRef != null) //this is an item node
		{
			final Visual item = (Visual)itemRef.get();
			item.applyFrame(ls, parentVisible);
		}
		else if(name != null)
		{
			final ResourceLookup lookup = (ResourceLookup)ownerRef.get(); 
			final Visual vis = lookup.findSprite(name);
			boolean destroying = (vis != null && vis.isDestroying());
			if(vis != null && destroying == false)
				vis.applyFrame(ls, parentVisible);
		}
		else
		{
			assert(children != null);
			children.visit(ls.position, ls.size);
		}
	}

	final void attach(ResourceLookup lookup)
	{
		ownerRef = new WeakReference(lookup);
		if(children != null)
			children.attach(lookup);
	}

	public final Visual getItem()
	{
		return (itemRef != null) ? (Visual)itemRef.get() : null;
	}
}
