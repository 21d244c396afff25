/*
 * A reusable ZOrderList slot that pairs a visual with the depth it is sorted by.
 */
package org.quarenix.cuiframework;

public final class DepthEntry {
    public Visual visual;
    public float depth;

    public void reset() {
        visual = null;
        depth = 0.0F;
    }

    public void set(Visual renderable, float zDepth) {
        visual = renderable;
        depth = zDepth;
    }
}
