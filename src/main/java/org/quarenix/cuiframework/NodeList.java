/*
 * Ordered list of scene nodes with an optional layout visitor, locked on the backing list for
 * adds, removals, copies and walks. visit either makes one deferred call or reports, between a
 * begin and an end call, each child whose visual is not being destroyed. removeItem searches the
 * tree for a visual, and attach passes a lookup down to every node.
 */
package org.quarenix.cuiframework;

import java.util.ArrayList;

public final class NodeList
{
	private final ArrayList nodes;
	public LayoutVisitor visitor;
	
	public NodeList(final LayoutVisitor visitor)
	{
		this.nodes = new ArrayList();
		this.visitor = visitor;
	}

	/**
	 * With no visitor, visit returns at once.
	 */
	public NodeList()
	{
		this.nodes = new ArrayList();
	}
	
	public SceneNode getNode(final int i)
	{
		return (SceneNode) nodes.get(i);	
	}
	
	public NodeList copy()
	{
		final NodeList newList = new NodeList(this.visitor);
		// Each node is copied too, but the copy shares the same visitor object.
		synchronized(nodes)
		{
			// Walks forwards, so the copy holds the children in the same order.
			for(int i = 0; i < nodes.size(); i++)
				newList.addNode(((SceneNode)nodes.get(i)).copy());
			return newList;
		}
	}
	
	public void addNode(final SceneNode node)
	{
		synchronized(nodes)
		{
			nodes.add(node);
		}
	}
	
	public void visit(final Point pos, final Size s)
	{
		if(visitor == null)
			return;
		
		if(visitor.deferred)
			visitor.visitDeferred(pos, s);
		else
		{
			visitor.visitBegin(pos, s);
			synchronized(nodes)
			{	
				final int size = nodes.size();
				for(int i = 0; i < size; i++)
				{					
					final SceneNode sn = (SceneNode) nodes.get(i);
					final Visual vis = sn.getItem();
					final boolean destroying = (vis != null && vis.isDestroying());
					if(!destroying)
						visitor.visitChild(sn, pos, s);
				}
			}
			visitor.visitEnd();
		}
	}
	
	final boolean removeItem(final Visual item)
	{
		synchronized(nodes)
		{				
			// Walks from the end, checking each node's own visual before its subtree, and stops at
			// the first hit, so only one occurrence is removed per call.
			for(int i = nodes.size() - 1; i >= 0; i--)
			{
				final SceneNode node = (SceneNode) nodes.get(i);
				final Visual vis = node.getItem();
				if(vis != null && vis == item)
				{
					nodes.remove(i);
					return true;
				}
				if(node.children != null && node.children.removeItem(item))
					return true;
			}
			return false;
		}
	}
	
	final void attach(ResourceLookup lookup)
	{
		synchronized(nodes)
		{
			for(int i = nodes.size() - 1; i >= 0; i--)
				((SceneNode)nodes.get(i)).attach(lookup);
		}
	}

	public int size()
	{
		return nodes.size();
	}

	public SceneNode removeNode(int i)
	{
		synchronized(nodes)
		{
			return (SceneNode) nodes.remove(i);
		}
		
	}

	public void insertFirst(final SceneNode node)
	{
		synchronized(nodes)
		{
			nodes.add(0, node);
		}
	}
}
