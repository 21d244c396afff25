/*
 * Month page of the gallery: a vertical pager over a MonthModel whose entries are date groups,
 * with each tile built from a frame, a title and two images placed by MonthLayout. Clicking any
 * tile reports onDayChosen to the gallery listener. The screen then reads currentIndex and
 * currentDay to sync the photo page, and calls scrollToDay when going back. The model receives
 * this page as its ItemCounter, so its background thread reads the visible group from the pager
 * through getVisibleGroup.
 */
package org.quarenix.cinchegallery;

import org.quarenix.carousel.DataListener;
import org.quarenix.carousel.Orientation;
import org.quarenix.carousel.PreloadingPager;
import org.quarenix.carousel.ScrollLayout;
import org.quarenix.cuiframework.Appearance;
import org.quarenix.cuiframework.ImageItem;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.ScaleMode;
import org.quarenix.cuiframework.Size;
import org.quarenix.cuiframework.TextVisual;
import org.quarenix.cuiframework.VertexBatch;
import org.quarenix.cuiframework.DataChange;
import org.quarenix.cuiframework.VisualDescriptor;
import org.quarenix.cuiframework.Widget;
import org.quarenix.cuiframework.data.DrawParams;
import org.quarenix.drift.DriftLayout;
import org.quarenix.motion.LinearInterpolator;

public class MonthPage extends Widget implements DataListener, ItemCounter
{
    private PreloadingPager grid;
    /**
     * Built in the field initializer, before the constructor body, so it already exists when the
     * pager is created over it.
     */
    private MonthModel days = new MonthModel( this ); // Model of the items
    private final GalleryListener listener_;
    
    public MonthPage( Widget parent, GalleryListener listener )
    {
        super( parent );
        listener_ = listener;
        
        NodeList container = new NodeList( new DriftLayout() );
        getContainer().attachTo( container );
        
        LinearInterpolator li = new LinearInterpolator();
        // The incoming and outgoing image changes each use one linear batch with duration 300
        // toward 1.0; enter sets fillStart and leave sets fillCount.
        VertexBatch enter = new VertexBatch();
        enter.fillStart = 1;
        enter.addPrimitive( 300, li, new float[] { 1.0f } );
        DataChange es = new DataChange( enter, 3 );
        
        VertexBatch leave = new VertexBatch();
        leave.fillCount = 1;
        leave.addPrimitive( 300, li, new float[] { 1.0f } );
        DataChange ls = new DataChange( leave, 3 );
        
		// No model field name is given here, unlike the photo pager; tiles read their fields
		// through the bindings below.
		grid = new PreloadingPager( this, days, new ScrollLayout( 4, 0 ), Orientation.VERTICAL, null, 0 );
        container.addNode( new SceneNode( grid.getContainer() ) );

        Appearance monthModel = new Appearance();
        
        VisualDescriptor calBg = new VisualDescriptor( "frame", ImageItem.class );
        // Placeholder id 2 is the frame registered in QuarenixGallery.onCreate.
        calBg.properties.put( "placeholder-id", new Integer( 2 ) );
        // The frame shows no model data, only the preloaded placeholder image.
        monthModel.putBinding( calBg );
        
        VisualDescriptor calTitle = new VisualDescriptor( "title", TextVisual.class );
        calTitle.properties.put( "model-item", "title" );
        calTitle.properties.put( "text-pixel-size", new Size( 250, 128 )  );
        calTitle.properties.put( "text-size", new Integer( 40 )  );
        monthModel.putBinding( calTitle );          
        
        VisualDescriptor image1 = new VisualDescriptor( "image1", ImageItem.class );
        image1.properties.put( "image-fit-mode", ScaleMode.SCALETOFIT );
        image1.properties.put( "model-item", "image1" );
        image1.properties.put( "thumbnail-size", new Integer( 0 ) );
        // Both image bindings share the same incoming and outgoing change objects.
        image1.properties.put( "data-change-incoming", es );
        image1.properties.put( "data-change-outgoing", ls );
        monthModel.putBinding( image1 );          

        VisualDescriptor image2 = new VisualDescriptor( "image2", ImageItem.class );
        image2.properties.put( "image-fit-mode", ScaleMode.SCALETOFIT );
        image2.properties.put( "model-item", "image2" );
        image2.properties.put( "thumbnail-size", new Integer( 0 ) );
        image2.properties.put( "data-change-incoming", es );
        image2.properties.put( "data-change-outgoing", ls );
        monthModel.putBinding( image2 );          
        
        grid.setLoadCallback( monthModel );        
        
        NodeList monthLayout = new NodeList();
        // Node names match the descriptor names above and the names MonthLayout checks; a node
        // with any other name would not be rendered.
        monthLayout.addNode( new SceneNode( "title" ) );
        monthLayout.addNode( new SceneNode( "image1" ) );
        monthLayout.addNode( new SceneNode( "image2" ) );
        monthLayout.addNode( new SceneNode( "frame" ) );
        monthLayout.visitor = new MonthLayout();
        
        grid.setNormalLayout( monthLayout );
        // The same node list serves both states, so a selected tile is laid out like any other.
        grid.setSelectedLayout( monthLayout );

        grid.setListener( this );
        grid.onCreate();
    }

    public void scrollToDay( int index )
    {
        // Maps a photo index to the date group that contains it, using the group start positions.
        grid.setPage( days.findGroupIndex( index ) );
    }

    @Override
    public void onItemClicked( int pos, DrawParams provider, String key )
    {
        // Any click moves the carousel to the photo page.
        listener_.onDayChosen();
    }
    
    @Override
    public void onItemLongClicked( int id, DrawParams provider, String key )
    {
    }
    
    public int currentDay()
    {
        // Media index where the current group starts, which the screen uses as the photo page
        // position.
        return days.getGroupStart( grid.getCurrentPage() );
    }
    
    public int currentIndex()
    {
        return grid.getCurrentPage();
    }
    
    @Override
    public void onDestroy()
    {
        // After this, getVisibleGroup and the other methods that use grid will throw.
        days = null;
        grid = null;
        super.onDestroy();
    }

    @Override
    public int getVisibleGroup()
    {
        return grid.getCurrentPage();
    }
}
