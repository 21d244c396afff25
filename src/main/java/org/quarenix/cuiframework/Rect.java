package org.quarenix.cuiframework;

/**
 * Axis-aligned rectangle.
 */
public final class Rect
{
	/**
	 * Width and height may be negative if the right or bottom bound is less than the left or top
	 * one; contains then always fails.
	 */
	public final Point origin;
	public final Size size;

	/**
	 * Construct a rectangle with no bounds.
	 */
	public Rect()
	{
		origin = new Point();
		size = new Size();
	}
	
	/**
	 * Construct a rectangle from left, top, right and bottom bounds.
	 * @param l Left bound.
	 * @param t Top bound.
	 * @param r Right bound.
	 * @param b Bottom bound.
	 */
	public Rect(final int l, final int t, final int r, final int b)
	{
		// Size comes from the bounds, e.g. Rect(2, 3, 10, 7) has size 8x4 at origin (2, 3).
		origin = new Point();
		size = new Size();
		origin.x = l;
		origin.y = t;
		// Depth is always 0 here, and contains ignores depth.
		origin.depth = 0;
		
		size.height = b - t;
		size.width = r - l;
	}
		
	/**
	 * Test whether a point is contained by this rectangle.
	 * @param p Point to test.
	 * @return True if point is contained, false otherwise.
	 */
	public boolean contains(final Point p)
	{

		// Only x and y are compared; p must not be null.
		final int px = p.x;
		final int py = p.y;
		final int x1 = origin.x;
		final int y1 = origin.y;
		final int x2 = x1 + size.width;
		final int y2 = y1 + size.height;

		// Half-open bounds: Rect(0,0,10,10) contains (9,9) but not (10,0).
		return px >= x1 &&
        		   px < x2 &&
        	       py >= y1 &&
        	       py < y2;
	}

	@Override
	public String toString()
	{
		return "CuiRect [mPoint " + origin.x + ", " + origin.y  
				+ "; mSize " + size.width + "x" + size.height + "]";
	}
}
