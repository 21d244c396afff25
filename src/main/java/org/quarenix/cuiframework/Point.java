/*
 * Integer screen position with a float depth; the copy constructor keeps the depth, and the other
 * two start it at 0.
 */
package org.quarenix.cuiframework;

public final class Point
{
	public int x;
	public int y;
	public float depth;
	
	public Point()
	{
		this.x = 0;
		this.y = 0;
		this.depth = 0.0f;
	}

	public Point(final int x, final int y)
	{
		this.x = x; 
		this.y = y;
		this.depth = 0.0f;
	}

	public Point(final Point p)
	{
		this.x = p.x; 
		this.y = p.y;
		this.depth = p.depth;
	}
}
