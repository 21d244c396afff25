/*
 * Pooled record of a bitmap waiting to be uploaded to a texture, either whole or as a region at an
 * offset, with a flag telling whether the request owns and must recycle the bitmap.
 */
package org.quarenix.cuiframework;

import android.graphics.Bitmap;

final class TextureRequest extends Poolable
{
    public Bitmap bitmap;
    public Texture sprite;
    public boolean recycleBitmap;
    /**
     * True only after setOffset, which makes TextureUploader apply the bitmap as a region update
     * instead of a full load.
     */
    public boolean pending;
    public int offsetX;
    public int offsetY;
    
    @Override
    public void reset()
    {
        if (bitmap!=null)
        {
            if (recycleBitmap)
                bitmap.recycle();
            bitmap=null;
        }
        sprite=null;
        pending=false;
        recycleBitmap=false;
        offsetX=0;
        offsetY=0;
    }

    public void setOffset(int x, int y)
    {
        offsetX=x;
        offsetY=y;
        pending=true;
    }

    public void set(Bitmap bitmap, Texture sprite, boolean mustRecycle)
    {
        this.bitmap=bitmap;
        this.sprite=sprite;
        this.recycleBitmap=mustRecycle;
    }

    @Override
    public boolean equals(Object other)
    {
        // Equal only to the very Texture this request targets, which lets
        // ObjectPool.releaseMatching(texture) find its requests.
        return (other instanceof Texture && sprite==other);
    }
    
    @Override
    public int hashCode()
    {
        // The texture's hash, as equals compares with the texture.
        return (sprite!=null) ? sprite.hashCode() : 0;
    }
}
