/*
 * Applies a VisualDescriptor's properties to a Visual. It sets the id, binds a controller from the
 * indexed item's "model-item" key or from "data", and sets a tap mode. It also registers incoming
 * and outgoing data changes with target indices 4 and 3.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.data.DrawParams;

public class VisualBinder {

    public void applyDescriptor(final Visual cuiVisual, final VisualDescriptor visualDescriptor, final DrawParams drawParams, final int itemIndex) {
        cuiVisual.visualId = visualDescriptor.name;
        final String modelItem = (String) visualDescriptor.properties.get("model-item");
        if (null != modelItem) {
            cuiVisual.setController(drawParams.getItem(itemIndex).get(modelItem));
        }
        final CacheKey controller = (CacheKey) visualDescriptor.properties.get("data");
        // Checked after "model-item", so a "data" key replaces that controller when both are
        // present.
        if (controller != null) {
            cuiVisual.setController(controller);
        }
        final TapMode tapMode = (TapMode) visualDescriptor.properties.get("tappable");
        if (null != tapMode) {
            cuiVisual.setTapMode(tapMode);
        }
        final DataChange incoming = (DataChange) visualDescriptor.properties.get("data-change-incoming");
        if (null != incoming) {
            cuiVisual.addToBatch(incoming.getChanges(), 4, incoming.getKind());
        }
        final DataChange outgoing = (DataChange) visualDescriptor.properties.get("data-change-outgoing");
        if (null != outgoing) {
            cuiVisual.addToBatch(outgoing.getChanges(), 3, outgoing.getKind());
        }
    }
}
