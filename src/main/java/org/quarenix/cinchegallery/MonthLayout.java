/*
 * Places the four named children of a month tile inside the tile's rectangle. The frame fills a
 * band that starts a sixth of the height down and is two thirds tall, and the title and both
 * images sit one depth step above it. Children with other names are not rendered, and one
 * LayoutState is reused and overwritten for each child.
 */
package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;

public class MonthLayout extends LayoutVisitor
{
	private final LayoutState state_ = new LayoutState();
    @Override
    public void visitChild( SceneNode child, Point position, Size size )
    {
        Point posCopy = new Point( position );
        Size sizeCopy = new Size( size );
        
        // Worked example for a 600 by 300 tile at y 0: the band starts at y 50 and is 200 high,
        // imageBorder is 10 and textBorder is 30, all by integer division.
        posCopy.y += sizeCopy.height/6;
        sizeCopy.height = sizeCopy.height*2/3;
        int imageBorder = sizeCopy.height/20;
        int textBorder = sizeCopy.width/20;
        if ( child.name.equals( "frame" ) )
        {
            state_.position.x = posCopy.x;
            state_.position.y = posCopy.y;
            state_.position.depth = posCopy.depth;
            state_.size.width = sizeCopy.width;
            state_.size.height = sizeCopy.height;        
            
            child.render( state_, true );
        }
        else
        if ( child.name.equals( "title" ) )
        {
            state_.position.x = posCopy.x + imageBorder;
            state_.position.y = posCopy.y + imageBorder;
            state_.position.depth = posCopy.depth + 1;
            // In the example, the title is 480 by 66, placed at offset 10, 10 inside the band.
            state_.size.width = (sizeCopy.width*4)/5;
            state_.size.height = sizeCopy.height/3;        
            
            child.render( state_, true );
        }
        else
        if ( child.name.equals( "image1" ) )
        {
            state_.position.x = posCopy.x + textBorder;
            state_.position.y = posCopy.y + sizeCopy.height/3 + textBorder;
            state_.position.depth = posCopy.depth + 1;
            // Each image is half the full width less two text borders, 240 in the example, and a
            // third of the full height, 100. image2 starts half the full width further right.
            state_.size.width = size.width/2 - textBorder*2;
            state_.size.height = size.height/3;
            
            child.render( state_, true );
        }
        else
        if ( child.name.equals( "image2" ) )
        {
            state_.position.x = posCopy.x + textBorder + size.width/2;
            state_.position.y = posCopy.y + sizeCopy.height/3 + textBorder;
            state_.position.depth = posCopy.depth + 1;
            state_.size.width = size.width/2 - textBorder*2;
            state_.size.height = size.height/3;
            
            child.render( state_, true );
        }
    }
}
