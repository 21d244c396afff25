/*
 * Painter that places an item beside the origin on the side chosen at construction, 0 for the left
 * and any other value for the right, keeping its y and pushing it back by depth plus half its
 * width. Width 400 with depth 100 gives x -200 or 200 and depth -300.
 */
package org.quarenix.motion;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.Painter;

public class SidePosition extends Painter
{
    private final int side_;
    private final int depth_;
    public SidePosition( int side, int depth )
    {
        side_ = side;
        depth_ = depth;
    }

    @Override
    public void paint( LayoutState state, float[] t, int target )
    {
        if ( side_ == 0 )
        {
            t[ target ] = -state.size.width/2.0f;
            t[ target + 1 ] = state.position.y;
            t[ target + 2 ] = -depth_ - state.size.width/2.0f;
        }
        else
        {
            t[ target ] = state.size.width/2.0f;
            t[ target + 1 ] = state.position.y;
            t[ target + 2 ] = -depth_ - state.size.width/2.0f;
        }
    }

}
