/*
 * Reads and sets a layer number for each texture.
 */
package org.quarenix.cuiframework;

public interface LayerIndex
{
    public int getLayer(Texture t);
    public void setLayer(Texture t, int layer);
}
