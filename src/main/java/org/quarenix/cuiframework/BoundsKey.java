/*
 * Holds a rectangle (x, y, width, height) with an id and a count that starts at 1, and tells
 * whether a Texture's offset and draw size equal that rectangle; null or non-Texture input never
 * matches.
 */
package org.quarenix.cuiframework;

final class BoundsKey
{
    public float[] bounds;
    public int id;
    public int count;

    public BoundsKey(float x, float y, float w, float h, int id)
    { 
        bounds=new float[4];
        bounds[0]=x;
        bounds[1]=y;
        bounds[2]=w;
        bounds[3]=h;
        this.id=id;
        count=1;
    }

    public boolean matches(Object other)
    {
        boolean r;
        Texture tex;

        r=false;
        if (other instanceof Texture)
        {
            if (bounds!=null)
            {
                tex=(Texture)other;
                // Floats are compared with ==, so all four values must be exactly equal, with no
                // tolerance.
                if (tex.getOffsetY()==bounds[1] && tex.getOffsetX()==bounds[0] && tex.getDrawHeight()==bounds[3] && tex.getDrawWidth()==bounds[2])
                {
                    r=true;
                }
            }
        }
        return r;
    }
}
