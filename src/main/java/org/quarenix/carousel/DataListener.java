package org.quarenix.carousel;

import org.quarenix.cuiframework.data.DrawParams;

/**
 * Callback for when a data provider inserts or updates an item.
 */
public interface DataListener
{    
    public void onDataInserted( int pos, DrawParams provider, String key );
    public void onDataUpdated( int id, DrawParams provider, String key );
}
