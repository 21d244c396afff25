package org.quarenix.cinchegallery;

/**
 * Supplies the index of the date group on show.
 */
public interface ItemCounter
{
	int getVisibleGroup();
}
