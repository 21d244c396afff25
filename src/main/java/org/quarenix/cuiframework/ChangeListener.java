/*
 * Receives each order entry a VisibilityController finishes, or -1 when its stepping stops.
 */
package org.quarenix.cuiframework;

interface ChangeListener {
    void onIndexChanged(int index);
}
