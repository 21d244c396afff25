/*
 * Root scene of the gallery. It sets the background image, places a page switcher under a drift
 * layout, creates the month page and then the photo page on it, and shows page 0. The pages report
 * back through the GalleryListener methods: choosing a day syncs the photo pager to that day and
 * moves forward, and a long-pressed photo is shared through a send chooser. handleBack moves back
 * from the second page and tells the activity when the default back action should run.
 */
package org.quarenix.cinchegallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import java.io.File;

import org.quarenix.carousel.PageSwitcher;
import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.InputRouter;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.cache2.FileKey;
import org.quarenix.cuiframework.cache2.ResourceKey;
import org.quarenix.drift.DriftLayout;

public class GalleryScreen extends InputRouter implements GalleryListener
{
    PageSwitcher carousel;
    private final TransitionController updater_ = new TransitionController(); 
    private MonthPage monthView_;
    private PhotoPage photoView_;
    /**
     * Month page index recorded by handleBack; onDayChosen skips reselecting the photo while the
     * month page still has this index, so returning to the same day keeps the photo position.
     */
    private int lastDay_ = -1;

    public GalleryScreen()
    {
        setData( new ResourceKey( R.drawable.background ) ); // Set the background image to use
        
        carousel = new PageSwitcher( this, 0 );
        carousel.setListener( updater_ );
        
        NodeList layout = new NodeList( new DriftLayout() );
        layout.addNode( new SceneNode( carousel.getContainer() ) );

        getContainer().attachTo( layout );
        
        // Create the two screens under the carousel
        monthView_ = new MonthPage( carousel, this );
        monthView_.onCreate();
        photoView_ = new PhotoPage( carousel, this );
        photoView_.onCreate();
        carousel.setPage( 0 );
    }
    
    private final void vibrate()
    {
        Vibrator vibrator = (Vibrator)CuiCore.getInstance().getContext().getSystemService( Context.VIBRATOR_SERVICE );
        // Vibrator.vibrate takes milliseconds, so each confirmation is a 50 ms pulse.
        vibrator.vibrate( 50 );
    }
    
    @Override
    public void onShareImage( FileKey image )
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        File file = new File( image.getFilename() );
        // The intent carries a file Uri built from the key's file name, and the chooser lets the
        // user pick the receiving app.
        Uri uri = Uri.fromFile( file );
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri );
        vibrate();
        CuiCore.getInstance().getContext().startActivity(Intent.createChooser(sendIntent, "Send options"));       
    }
    
    @Override
    public void onDayChosen()
    {
        if ( lastDay_ != monthView_.currentIndex() )
        {        
            photoView_.selectIndex( monthView_.currentDay() );
        }
        vibrate();
        carousel.movePage( true );
    }
    
    public boolean handleBack()
    {
        boolean result = false;
        // Page 1 is the photo page, the second one created. On it, back is always consumed, and it
        // returns to the month page only when hasSelection returns true.
        if ( carousel.getCurrentPage() == 1 )
        {
            if ( photoView_.hasSelection() )
            {
                monthView_.scrollToDay( photoView_.currentIndex() );
                // Recorded after scrolling, so a later onDayChosen on this same tile leaves the
                // photo position alone.
                lastDay_ = monthView_.currentIndex();
                carousel.movePage( false );
            }
        }
        else
        {
            // On the month page, the caller should run the default back action.
            result = true;
        }
        
        return result;
    }
    
}
