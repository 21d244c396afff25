package org.quarenix.cuiframework;

/**
 * Rotation of a sprite around the x, y and z axes, in degrees as glRotatef takes them.
 */
public final class Rotation
{
	/**
	 * Whole degrees only; fractional angles cannot be stored.
	 */
	public int x;
	public int y;
	public int z;

	public Rotation()
	{
	}

	public Rotation(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * True when any axis is turned, so the renderer has a rotation to apply.
	 */
	public boolean isActive()
	{
		return x != 0 || y != 0 || z != 0;
	}
}
