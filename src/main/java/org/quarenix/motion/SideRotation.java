/*
 * Painter that writes a fixed rotation triple into t: -90 in the middle slot for side 0 and 90 for
 * any other side, with both other slots zero.
 */
package org.quarenix.motion;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.Painter;

public class SideRotation extends Painter
{
    private final int side_;
    public SideRotation( int side )
    {
        side_ = side;
    }
    @Override
    public void paint( LayoutState state, float[] t, int target )
    {
        if ( side_ == 0 )
        {
            t[ target ] = 0;
            t[ target + 1 ] = -90;
            t[ target + 2 ] = 0;
        }
        else
        {
            t[ target ] = 0;
            t[ target + 1 ] = 90;
            t[ target + 2 ] = 0;
        }
    }
}
