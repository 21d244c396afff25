/*
 * Stacks every child over the same rectangle and gives each later child a depth 0.01 lower than
 * the one before, in visit order. visitBegin resets the step at the start of each pass, so depths
 * stay fixed from pass to pass instead of drifting.
 */
package org.quarenix.drift;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;

public class DriftLayout extends LayoutVisitor
{
    private float offset_ = 0;
    private final LayoutState state_ = new LayoutState();
    
    @Override
    public void visitBegin( Point position, Size size )
    {
        offset_ = 0;
    }
    
    @Override
    public void visitChild( SceneNode child, Point position, Size size )
    {
        state_.position.x = position.x;
        state_.position.y = position.y;
        // The offset grows by 0.01 per child and is reset each pass: the third child gets depth
        // minus 0.02.
        state_.position.depth = position.depth - offset_;
        state_.size.width = size.width;
        state_.size.height = size.height;        
        
        child.render( state_, true );
        offset_ += 0.01f;
    }
}
