/*
 * Data provider for the month page. At construction it loads the image media list and groups
 * consecutive items with the same date into GalleryFlipper entries, each remembering the media
 * index where it starts. A low-priority background thread then advances the flipper of the group
 * the owner reports as visible, every two seconds, and blocks while paused. onPause and onResume
 * toggle that flag under the object's lock, and onRelease interrupts the thread before releasing
 * the media list and clearing the groups.
 */
package org.quarenix.cinchegallery;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.data.DrawParams;
import org.quarenix.cuiframework.data.DynamicTypedData;
import org.quarenix.cuiframework.data.MediaModel;
import org.quarenix.cuiframework.cache2.StringKey;

public final class MonthModel extends DrawParams implements Runnable
{
    private ArrayList groups = new ArrayList();
    private Thread changerThread = new Thread( this );
    private boolean paused = false;
    private MediaModel mediaCursor = new MediaModel( CuiCore.getInstance().getContext().getContentResolver(), MediaModel.IMAGES );
    /**
     * Weak, so the model does not keep its owner page alive; the background thread reads
     * getVisibleGroup through it.
     */
    private final WeakReference owner;
    
    public MonthModel( ItemCounter owner )
    {
        mediaCursor.load();
        this.owner = new WeakReference( owner );
        
        changerThread.setPriority( Thread.MIN_PRIORITY );
        int len = mediaCursor.size();
        String entry = null;
        GalleryFlipper current = null;
        for ( int count = 0; count < len; count++ )
        {
            DynamicTypedData item = mediaCursor.getItem( count );      
            
            StringKey newEntry = (StringKey)item.get( "date" );
            // A new group starts on a non-null date that differs from the previous one: dates A,
            // A, B give groups starting at 0 and at 2.
            if ( newEntry.value != null && newEntry.value.equals( entry ) == false )
            {
                if ( current != null )
                {
                    groups.add( current );
                }
                current = new GalleryFlipper( newEntry, item.get( "image" ), count );
                entry = newEntry.value;
            }
            else
            if ( current != null )
            {
                // When addPage returns true, the group is stored and closed; later items with the
                // same date then find no current group and are skipped until the date changes.
                if ( current.addPage( item.get( "image" ) ) )
                {
                    groups.add( current );
                    current = null;
                }
            }
        }
        
        if ( current != null )
        {
            // The loop saves a group only when a later date starts, so the last open group is
            // stored here.
            groups.add( current );
        }
        
        changerThread.start();
    }
    
    @Override
    public int size()
    {
        return groups.size();
    }

    public int findGroupIndex( int index )
    {
        for ( int count = groups.size()-1; count >= 0; count-- )
        {
            // Start positions ascend, so scanning from the end finds the last group starting at or
            // before index: starts 0, 5, 9 with index 7 give 1. An index before every start gives
            // 0.
            if ( index >= ((GalleryFlipper)(groups.get( count ))).getPosition() )
            {
                return count;
            }
        }
        
        return 0;
    }

    @Override
    protected void onRelease( Context context )
    {
        changerThread.interrupt();
        boolean success = false;
        try
        {
            // Waits at most 500 ms; a thread still alive after that is logged, and release
            // continues anyway.
            changerThread.join( 500 );
            if ( !changerThread.isAlive() )
            {
                success = true;
            }
        }
        catch ( InterruptedException ex )
        {
        }
        if ( !success )
        {
            Log.e( "QuarenixGallery", "Month model: changer thread not shut down" );
        }
        mediaCursor.release( CuiCore.getInstance().getContext() );
        mediaCursor = null;
        groups.clear();
        groups = null;
    }

    public int getGroupStart( int pos )
    {
        GalleryFlipper item = ((GalleryFlipper)(groups.get( pos )));
        return item.getPosition();
    }
    
    @Override
    protected void onPause(Context context)
    {
        synchronized (this)
        {
            paused = true;
        }
        mediaCursor.onPause( context );
    }

    @Override
    public DynamicTypedData getItem(int index)
    {
        return (DynamicTypedData)(groups.get( index ));
    }    
    
    @Override
    protected void onResume(Context context )
    {
        mediaCursor.onResume( context );
        synchronized ( this )
        {
            paused = false;
            notify();
        }
    }    
    
    @Override
    public void run()
    {
        try
        {
            while ( !Thread.currentThread().isInterrupted() )
            {
                Thread.sleep( 2000 );
                if ( !groups.isEmpty() )
                {
                    GalleryFlipper gf = ((GalleryFlipper)(groups.get( ((ItemCounter)owner.get()).getVisibleGroup() )));
                    gf.advance();
                }
                synchronized (this)
                {
                    if ( paused )
                    {
                        // Blocks until onResume notifies; an interrupt here, as during sleep, ends
                        // the loop.
                        wait();
                    }
                }
            }
        }
        catch ( InterruptedException ex )
        {
            // Shut down the thread
        }
    }
}
