/*
 * How a ScaledVisual sizes its texture: stretch to the frame, keep the base size, or use the
 * bitmap size.
 */
package org.quarenix.cuiframework;

public enum ScaleMode {
    STRETCH,
    UNCHANGED,
    SCALETOFIT;
}
