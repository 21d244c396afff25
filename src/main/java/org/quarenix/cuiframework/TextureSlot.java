/*
 * Pooled holder of a texture waiting for release; reset drops the reference.
 */
package org.quarenix.cuiframework;

final class TextureSlot extends Poolable
{
    public Texture sprite;
    
    @Override
    public void reset()
    {
        sprite=null;
    }
}
