/*
 * Links one visual to a shared color buffer id and color. The owner is held weakly, so an entry
 * does not keep its visual alive, and getOwner returns null once the visual has been collected.
 */
package org.quarenix.cuiframework;

final class BufferEntry
{
	public int	bufferId;
	public Vec3 colors;

    private java.lang.ref.WeakReference<Visual> ownerRef;

    public BufferEntry(Visual owner, Vec3 colors, int bufferId)
	{
		this.ownerRef = new java.lang.ref.WeakReference<Visual>(owner);
		this.colors = colors;
		this.bufferId = bufferId;
	}

	public Visual getOwner()
    {
        return ownerRef.get();
    }
}
