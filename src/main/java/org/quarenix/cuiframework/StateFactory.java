/*
 * Object factory whose create returns a new StateHolder on each call. It also keeps the
 * TextureManager passed in as owner.
 */
package org.quarenix.cuiframework;

class StateFactory extends ObjectFactory {

    final TextureManager owner;

    StateFactory(final TextureManager textureManager) {
        super();
        this.owner = textureManager;
    }

    @Override
    public Object create() {
        return new StateHolder();
    }
}
