/*
 * Finds the Visual for a sprite name.
 */
package org.quarenix.cuiframework;

interface ResourceLookup {
    Visual findSprite(String name);
}
