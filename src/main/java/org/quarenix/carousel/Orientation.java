package org.quarenix.carousel;

public enum Orientation {
	/**
	 * Scrolling via X & key scrolls
	 */
	HORIZONTAL,
	/**
	 * Scrolling via Y
	 */
	VERTICAL,
}
