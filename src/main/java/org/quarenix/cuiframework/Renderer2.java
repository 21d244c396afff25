package org.quarenix.cuiframework;

/**
 * Attaches this object to a VertexBatch under two int arguments.
 */
public abstract class Renderer2 {
    public abstract void addToBatch(final VertexBatch p0, final int p1, final int p2);
}
