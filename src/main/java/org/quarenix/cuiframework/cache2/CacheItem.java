package org.quarenix.cuiframework.cache2;

public abstract class CacheItem
{
	private static final int SIZE_SMALL = 0;
	private static final int SIZE_MEDIUM = 1;
	private static final int SIZE_LARGE = 2;
	private static final int SIZE_VERY_LARGE = 3;

	/**
	 * The default size of 1 equals SIZE_MEDIUM.
	 */
	private int size = SIZE_MEDIUM;
	private boolean reflected = false;
	public final int hash;

	protected CacheItem(int hash)
	{
		this.hash = hash;
	}
	

	void setSize(int size)
	{
		this.size = size;
		
	}

	void setReflected(boolean reflected)
	{
		this.reflected = reflected;
	}
	
	protected boolean isSameState(CacheItem item)
	{
		// Items with the same content but a different size or reflection flag are unequal, so each
		// variant is cached separately.
		return (size == item.size)
				&& (reflected == item.reflected);
	}

	protected ItemInfo createInfo()
	{
		return null;
	}

	public boolean isReflected()
	{
		return reflected;
	}

	public int getSize()
	{
		return size;
	}

	@Override
	public abstract boolean equals(Object o);

	public final ItemInfo getInfo()
	{
		ItemInfo result = createInfo();
		if (result != null)
		{
			// The shared info object is overwritten on every call with the current reflection flag and
			// size label.
			result.reflected = reflected;
			switch(size)
			{
				case SIZE_VERY_LARGE:
					result.sizeLabel = "VeryLarge";
					break;
				case SIZE_LARGE:
					result.sizeLabel = "Large";
					break;
				case SIZE_MEDIUM:
					result.sizeLabel = "Medium";
					break;
				case SIZE_SMALL:
					result.sizeLabel = "Small";
					break;
				default:
					// Sizes outside the range 0 to 3 fail here, but only when createInfo returns
					// non-null.
					throw new AssertionError();
			}
		}
		return result;
	}

	@Override
	public final int hashCode()
	{
		return hash;
	}
}
