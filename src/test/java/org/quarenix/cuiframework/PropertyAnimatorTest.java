package org.quarenix.cuiframework;

import org.junit.Test;
import org.quarenix.motion.LinearInterpolator;

import static org.junit.Assert.assertEquals;

/** The moves that carry the photo strip's pictures and the month entries to their places. */
public class PropertyAnimatorTest {

    private static VertexBatch move(int milliseconds) {
        VertexBatch track = new VertexBatch();
        track.addPrimitive(milliseconds, new LinearInterpolator(), new float[] { 1, 1, 1 });
        return track;
    }

    @Test
    public void aMoveInterruptedByASlowerOneCarriesOnFromWhereItWasShown() {
        PropertyAnimator animator = new PropertyAnimator(null);
        animator.setTrack(move(100), 0, 0);
        animator.setTrack(move(400), 1, 0);
        LayoutState place = new LayoutState();
        place.position.x = 100;
        animator.transitionTo(0, false, 1000);
        animator.applyState(place);

        // Halfway along the 100 ms move, a 400 ms one takes over towards the same place.
        animator.transitionTo(1, true, 1050);
        animator.applyState(place);
        Point shown = new Point();
        animator.fillPosition(1050, shown);
        assertEquals(50, shown.x);
        // At 1050 the shown x is 50 of 100. The 400 ms move carries the remaining 50, so 200 ms
        // later, half of it, x is 50 + 25 = 75.
        animator.fillPosition(1250, shown);
        assertEquals(75, shown.x);
    }
}
