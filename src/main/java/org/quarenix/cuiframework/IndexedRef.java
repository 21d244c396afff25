/*
 * Mutable pair of a Texture and an int index, set at construction.
 */
package org.quarenix.cuiframework;

final class IndexedRef {

    public Texture anchor;
    public int index;

    public IndexedRef(final Texture anchor, final int index) {
        this.anchor = anchor;
        this.index = index;
    }

}
