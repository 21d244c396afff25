/*
 * VisibilityController states; HIDING lasts until the hide animation stops.
 */
package org.quarenix.cuiframework;

enum Visibility {
    VISIBLE,
    HIDING,
    HIDDEN
}
