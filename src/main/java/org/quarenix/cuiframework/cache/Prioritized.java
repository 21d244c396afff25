/*
 * Something that can be told its content changed and reports a priority. CachedBitmap takes the
 * highest one among its observers.
 */
package org.quarenix.cuiframework.cache;

public interface Prioritized {
    void invalidate();
    int getPriority();

}
