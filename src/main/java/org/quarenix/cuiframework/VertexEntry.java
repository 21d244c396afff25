/*
 * Plain record of one primitive: an int type, its Interpolator and its float parameters, stored as
 * given.
 */
package org.quarenix.cuiframework;

public final class VertexEntry {
    public int type;
    public Interpolator interpolator;
    public float[] params;

    public VertexEntry(final int type, final Interpolator interpolator, final float[] params) {
        this.type = type;
        this.interpolator = interpolator;
        this.params = params;
    }
}
