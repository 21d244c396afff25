/*
 * Photo page of the gallery: a horizontal pager over the full image media list, with each page
 * drawn from one image binding placed by PhotoLayout. Taps are ignored, and a long click on an
 * item whose image key is a file asks the gallery listener to share it. The screen positions the
 * pager with selectIndex, checks hasSelection on back, and reads currentIndex when returning to
 * the month view.
 */
package org.quarenix.cinchegallery;

import org.quarenix.carousel.DataListener;
import org.quarenix.carousel.Orientation;
import org.quarenix.carousel.PreloadingPager;
import org.quarenix.carousel.StripLayout;
import org.quarenix.cuiframework.Appearance;
import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.ImageItem;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.ScaleMode;
import org.quarenix.cuiframework.VisualDescriptor;
import org.quarenix.cuiframework.Widget;
import org.quarenix.cuiframework.data.DrawParams;
import org.quarenix.cuiframework.data.DynamicTypedData;
import org.quarenix.cuiframework.data.MediaModel;
import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.FileKey;
import org.quarenix.drift.DriftLayout;

public class PhotoPage extends Widget implements DataListener
{
    private PreloadingPager grid;
    private GalleryListener listener_;
    
    public PhotoPage( Widget parent, GalleryListener listener )
    {
        super( parent );
        listener_ = listener;

        NodeList container = new NodeList( new DriftLayout() );
        getContainer().attachTo( container );
        

		// Strip that preloads 5 pictures past each end, bound to the "image_reflected" model field.
		grid = new PreloadingPager( this, new MediaModel( CuiCore.getInstance().getContext().getContentResolver(), MediaModel.IMAGES ), new StripLayout( 5 ), Orientation.HORIZONTAL, "image_reflected", 1 );
        container.addNode( new SceneNode( grid.getContainer() ) );
        
        Appearance photoModel = new Appearance();
        VisualDescriptor photoVis = new VisualDescriptor( "photo_vis", ImageItem.class );
        photoVis.properties.put( "image-fit-mode", ScaleMode.SCALETOFIT );
        // Placeholder id 3 is the default image registered in QuarenixGallery.onCreate.
        photoVis.properties.put( "placeholder-id", new Integer( 3 ) );
        // Same field name as the one given to the pager above.
        photoVis.properties.put( "model-item", "image_reflected" );
        photoModel.putBinding( photoVis );
        
        grid.setLoadCallback( photoModel );
        
        NodeList photoLayout = new NodeList();
        // Node name matches the descriptor name and the only name PhotoLayout renders.
        photoLayout.addNode( new SceneNode( "photo_vis" ) );
        photoLayout.visitor = new PhotoLayout();
        
        grid.setNormalLayout( photoLayout );
        grid.setSelectedLayout( photoLayout );
        grid.setListener( this );
        
        grid.onCreate();
    }
    
    public int currentIndex()
    {
        return grid.getCurrentPage();
    }
    
    @Override
    public void onItemClicked( int pos, DrawParams provider, String key )
    {
    }
    
    @Override
    public void onItemLongClicked( int pos, DrawParams provider, String key )
    {
        // Looks up the item in the provider that reported the click, at the position it reported.
        DynamicTypedData dataSet = provider.getItem( pos );
        CacheKey image = dataSet.get( "image" );
        // Keys of other types are ignored, because sharing needs a file name from the key.
        if ( image instanceof FileKey )
        {
            listener_.onShareImage( (FileKey)image );
        }
    }
    
    public void selectIndex( int pos )
    {
        // Called by the screen with a media index from the month model, since both read the same
        // image list.
        grid.setPage( pos );
    }
    
    public boolean hasSelection()
    {
        // Returns the result of the pager's tryReset; handleBack uses it to decide whether to
        // return to the month page.
        return grid.tryReset();
    }
}
