/*
 * Mutable integer width and height, zero by default, with a copy constructor.
 */
package org.quarenix.cuiframework;

public final class Size
{
	public int width;
	public int height;
	
	public Size(){
		this.width = 0;
		this.height = 0;
	}

	public Size(final int w, final int h)
	{
		width = w;
		height = h;
	}

	public Size(final Size s)
	{
		this.width = s.width;
		this.height = s.height;
	}
}
