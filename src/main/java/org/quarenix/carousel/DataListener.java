package org.quarenix.carousel;

import org.quarenix.cuiframework.data.DrawParams;

/**
 * Callback for when an item of a data provider is clicked or long clicked.
 */
public interface DataListener
{    
    public void onItemClicked( int pos, DrawParams provider, String key );
    public void onItemLongClicked( int id, DrawParams provider, String key );
}
