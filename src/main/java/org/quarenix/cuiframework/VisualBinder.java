package org.quarenix.cuiframework;

import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.data.DrawParams;

public class VisualBinder {

    /**
     * Applies descriptor properties. "data" is applied after "model-item", so it wins when both
     * are set. Incoming changes go to track 4 and outgoing changes to track 3.
     */
    public void applyDescriptor(final Visual cuiVisual, final VisualDescriptor visualDescriptor, final DrawParams drawParams, final int n) {
        cuiVisual.visualId = visualDescriptor.name;
        final String s = (String) visualDescriptor.properties.get("model-item");
        if (null != s) {
            cuiVisual.setController(drawParams.getItem(n).get(s));
        }
        final CacheKey controller = (CacheKey) visualDescriptor.properties.get("data");
        if (controller != null) {
            cuiVisual.setController(controller);
        }
        final TapMode tapMode = (TapMode) visualDescriptor.properties.get("tappable");
        if (null != tapMode) {
            cuiVisual.setTapMode(tapMode);
        }
        final DataChange dataChange = (DataChange) visualDescriptor.properties.get("data-change-incoming");
        if (null != dataChange) {
            cuiVisual.addToBatch(dataChange.getChanges(), 4, dataChange.getKind());
        }
        final DataChange dataChange2 = (DataChange) visualDescriptor.properties.get("data-change-outgoing");
        if (null != dataChange2) {
            cuiVisual.addToBatch(dataChange2.getChanges(), 3, dataChange2.getKind());
        }
    }
}
