package org.quarenix.cuiframework;

/**
 * Receives an int, the Animatable that changed, and an int array.
 */
public interface DataChangeListener {
    void onTransition(final int index, final Animatable renderer, final int[] transitionTags);
}
