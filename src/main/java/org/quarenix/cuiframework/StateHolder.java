/*
 * Poolable record of a cache key, texture data and a position. reset clears the two references but
 * keeps the position.
 */
package org.quarenix.cuiframework;

import org.quarenix.cuiframework.cache2.CacheKey;

class StateHolder extends Poolable {

    public CacheKey data;
    public TextureData model;
    public int position;

    public StateHolder() {
    }

    @Override
    public void reset() {
        this.data = null;
        this.model = null;
    }

}
