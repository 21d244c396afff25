/*
 * Callback that receives the index of the page that became selected.
 */
package org.quarenix.carousel;

public interface PageListener
{
    public void onPageSelected( int index );
}
