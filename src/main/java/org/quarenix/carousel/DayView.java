/*
 * Shows one item of a carousel at a fixed index and reports click and long-click input for it to
 * an ItemListener, passing that index, its container and the element name carried in the message.
 * The constructor hands the source and data to Widget, then init applies the appearance, attaches
 * a copy of the optional node list and calls attachStyle with the index. Disabling the view
 * changes how dropUnplaced treats sources.
 */
package org.quarenix.carousel;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.NamedRef;
import org.quarenix.cuiframework.Appearance;
import org.quarenix.cuiframework.InputMessage;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.Visual;
import org.quarenix.cuiframework.Widget;
import org.quarenix.cuiframework.data.DrawParams;

class DayView extends Widget
{
    /**
     * Held weakly, so this view does not keep the listener alive; both input branches call get()
     * on it.
     */
    private WeakReference<ItemListener> listener_;
    private int index_;
    
    private boolean enabled_ = true;
    
    public DayView( Widget parent, int index, ItemListener listener, Appearance model,
            DrawParams data, NodeList list, Visual source )
    {
        super( parent, source, data );
        init( index, listener, model, list );
    }

    private final void init( int index, ItemListener listener, Appearance model, NodeList list )
    {
        listener_ = new WeakReference( listener );
        index_ = index;
        setStyle( model );
        if ( list != null )
        {
            // The copy is attached rather than the list itself, so views built from the same list
            // do not share the attached object.
            getContainer().attachTo( list.copy() );
        }
        attachStyle( index );
    }
    
    @Override
    public void dropUnplaced( Visual source )
    {
        // Once disabled, sources other than this view's own container are detached instead of
        // destroyed; every other case starts their destruction.
        if ( !enabled_ && source != getContainer())
        {
            source.detach();
        }
        else
        {
            source.beginDestroy();
        }
    }

    @Override
    public boolean onInput( InputMessage msg )
    {
        boolean result = false;
        // Click message
        if ( msg.what == 4 )
        {
            listener_.get().onItemClick( index_, getContainer(), ((NamedRef)msg.obj).name );
            result = true;
        }
        // Long click message
        else if ( msg.what == 7 )
        {
            listener_.get().onItemLongClick( index_, getContainer(), ((NamedRef)msg.obj).name );
            result = true;
        }
        
        // True only for the two handled message kinds; any other input is reported as not handled.
        return result;
    }
    
    public void disable()
    {
        // One-way: nothing in this class sets the flag back to true.
        enabled_ = false;
    }
}
