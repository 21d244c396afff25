/*
 * Callbacks driven by NodeList.visit; when deferred is set, only visitDeferred runs in place of
 * the begin, child and end calls.
 */
package org.quarenix.cuiframework;

public abstract class LayoutVisitor
{
	protected boolean deferred = false;
	
	public void visitBegin(final Point pos, final Size s){}
	public void visitChild(final SceneNode child, final Point pos, final Size s) {}
	public void visitEnd() {}
	public void visitDeferred(final Point pos, final Size s){}
	
}
