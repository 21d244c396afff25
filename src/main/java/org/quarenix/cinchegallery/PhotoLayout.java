/*
 * Layout visitor for one photo: the child named photo_vis is rendered over the whole given
 * rectangle at the given depth, and any other child is not rendered. The same LayoutState object
 * is reused and overwritten on every call.
 */
package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;

public class PhotoLayout extends LayoutVisitor
{
    private final LayoutState state_ = new LayoutState();
    
    @Override
    public void visitChild( SceneNode child, Point position, Size size )
    {
        if ( child.name.equals( "photo_vis" ) )
        {
            state_.position.x = position.x;
            state_.position.y = position.y;
            state_.position.depth = position.depth;
            state_.size.width = size.width;
            state_.size.height = size.height;        
            
            child.render( state_, true );
        }
    }
}
