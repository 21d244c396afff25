package org.quarenix.carousel;

import org.quarenix.cuiframework.Visual;

/**
 * Receives click and long click events from carousel items.
 */
public interface ItemListener
{
    /**
     * Handle the event of an item being clicked.
     * 
     * @param index Index of the clicked item
     * @param target Visualisation instance that was clicked
     * @param name Name of the clicked element
     */
    public void onItemClick( int index, Visual target, String name );
    
    /**
     * Handle the event of an item being long clicked.
     * 
     * @param index Index of the clicked item
     * @param target Visualisation instance that was clicked
     * @param name Name of the clicked element
     */
    public void onItemLongClick( int index, Visual target, String name );
}
