/*
 * Mutable per-frame layout values: position, size, rotation, weight defaulting to 1000, and order
 * 0.
 */
package org.quarenix.cuiframework;

public final class LayoutState
{
	public final Point position = new Point();
	public final Size size = new Size();
	public final Rotation rotation = new Rotation();
	public int weight = 1000;
	public int order = 0;
}
