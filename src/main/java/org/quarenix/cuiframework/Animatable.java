/*
 * Base type for objects that write themselves into a VertexBatch at given indices.
 */
package org.quarenix.cuiframework;

public abstract class Animatable {
    public abstract void addToBatch(final VertexBatch batch, final int targetIndex, final int trackIndex);
}
