/*
 * Builds the base chooser with 4-bit colour and 16 or 0 depth, then sets red, green and blue to 5,
 * 6, 5.
 */
package org.quarenix.cuiframework;

class Rgba4444ConfigChooser extends ComponentConfigChooser {


    public Rgba4444ConfigChooser(boolean withDepthBuffer) {
        super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);

        redSize = 5;
        greenSize = 6;
        blueSize = 5;
    }
}
