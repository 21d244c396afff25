/*
 * How Visual.hitTest checks a point: not at all, by a 2D rectangle, or by the renderer's test
 * against the saved model-view matrix.
 */
package org.quarenix.cuiframework;

public enum TapMode {
    TAP_OFF, 
    TAP_2D, 
    TAP_3D;
}
