package org.quarenix.cinchegallery;

/**
 * Supplies a count of items.
 */
public interface ItemCounter
{
	int getCount();
}
