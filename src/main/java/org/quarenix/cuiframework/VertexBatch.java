/*
 * Mutable batch of VertexEntry primitives, each built by addPrimitive from a type, an interpolator
 * and parameters. It also carries fill start and count fields and optional head and tail painters.
 * Visual.addToBatch hands a batch to the visibility state machine.
 */
package org.quarenix.cuiframework;

import java.util.ArrayList;

public final class VertexBatch {
    public final ArrayList primitives;
    public int fillCount;
    public int fillStart;
    public Painter headPainter;
    public Painter tailPainter;

    public VertexBatch() {
        this.primitives = new ArrayList();
        this.fillStart = 0;
        this.fillCount = 0;
    }

    public void addPrimitive(final int n, final Interpolator interpolator, final float[] array) {
        this.primitives.add(new VertexEntry(n, interpolator, array));
    }
}
