/*
 * Layout visitor that runs deferred: when visited, it copies the given position and size into its
 * own reused state and applies that frame to a weakly held target visual. setTarget must be called
 * before the first deferred visit, and the weak reference does not keep the target alive.
 */
package org.quarenix.carousel;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.Size;
import org.quarenix.cuiframework.Visual;

public class ModelUpdater extends LayoutVisitor
{

    public WeakReference<Visual> target;
    private final LayoutState pending_ = new LayoutState();
    
    public ModelUpdater()
    {
        deferred = true;
    }
    
    public void setTarget( Visual target )
    {
        this.target = new WeakReference( target );
    }    

    @Override
    public void visitDeferred( Point position, Size size )
    {
        pending_.position.x = position.x;
        pending_.position.y = position.y;
        pending_.position.depth = position.depth;
        pending_.size.height = size.height;
        pending_.size.width = size.width;
        target.get().applyFrame( pending_, true );
    }    
}
