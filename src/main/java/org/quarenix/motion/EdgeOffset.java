/*
 * Painter that writes an x, y, depth triple into t at target. Depending on mode bits, it puts the
 * item just outside a surface edge, with the distance from the edge set by three times its depth.
 */
package org.quarenix.motion;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.Painter;
import org.quarenix.cuiframework.Point;

public class EdgeOffset extends Painter
{
    private int mode_;
    private final int offset_;

    public EdgeOffset( int mode )
    {
        mode_ = mode;
        offset_ = 0;
    }

    // Mode bits 1/2 move the item past the left/right edge, 4/8 past the top/bottom edge
    @Override
    public void paint( LayoutState state, float[] t, int target )
    {
        Point position = state.position;
        // Left wins when both horizontal bits are set, and top wins over bottom; with no bit set
        // on an axis, the layout position is kept.
        if ( (mode_ & 1) != 0 )
        {
            // Example: width 200 and depth 10 give x = -200 + 30 = -170.
            t[ target ] = -state.size.width + (position.depth + offset_) * 3;
        }
        else
        if ( (mode_ & 2) != 0 )
        {
            t[ target ] = CuiCore.surfaceWidth - (position.depth + offset_) * 3;
        }
        else
        {
            t[ target ] = position.x;
        }
        if ( (mode_ & 4) != 0 )
        {
            t[ target + 1 ] = -state.size.height + (position.depth + offset_) * 3;
        }
        else
        if ( (mode_ & 8) != 0 )
        {
            t[ target + 1 ] = CuiCore.surfaceHeight - (position.depth + offset_) * 3;
        }
        else
        {
            t[ target + 1 ] = position.y;
        }
        t[ target + 2 ] = position.depth + offset_;
    }
}
