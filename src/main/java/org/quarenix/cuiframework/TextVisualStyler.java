/*
 * Applies the base descriptor first, then reads the text-pixel-size, text-size and text-colour
 * properties and passes each one that is present to the TextVisual. An absent key leaves the
 * current value unchanged.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.data.DrawParams;

/**
 * Styler for TextVisuals.
 * <p/>
 * Specific text styles.
 *
 */
public class TextVisualStyler extends VisualBinder {
    @Override
    public void applyDescriptor(Visual e, VisualDescriptor desc, DrawParams styleSheet, int itemIndex) {
        // use base case first
        super.applyDescriptor(e, desc, styleSheet, itemIndex);

        // Any Visual other than a TextVisual throws ClassCastException here.
        TextVisual canvasRenderable = (TextVisual) e;

        {
            Object value = desc.properties.get("text-pixel-size");

            if (value != null) {
                // Property values must already be a Size, an Integer and a Vec3, because the casts
                // do no conversion.
                Size size = (Size) value;
                canvasRenderable.setPixelSize(size.width, size.height);
            }
        }
        {
            // Draw style
            Object value = desc.properties.get("text-size");

            if (value != null) {
                canvasRenderable.setTextSize((Integer) value);
            }
        }

        // Set text colour
        {
            Object value = desc.properties.get("text-colour");

            if (value != null) {
                canvasRenderable.setTextColour((Vec3) value);
            }
        }
    }

}
