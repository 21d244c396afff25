/*
 * Holds an RGB color as three floats, white by default. The copy and array constructors clone the
 * array, so instances never share storage through them, but getRgb returns the internal array, so
 * writing into it changes the color. equalsColor compares exactly and is false for anything that
 * is not a Vec3.
 */
package org.quarenix.cuiframework;

public final class Vec3 {
	
    private float rgb[] = { 1.0f, 1.0f, 1.0f };
    
	public Vec3()
	{
	}
	
	public Vec3(float r, float g, float b)
	{
		// Writes into the default array allocated for this instance.
		this.rgb[0] = r;
		this.rgb[1] = g;
		this.rgb[2] = b;
	}
	
	public Vec3(Vec3 rhs)
	{
		setRgb(rhs.rgb);
	}
	
	public Vec3(float rgb[])
	{
		setRgb(rgb);
	}

	public void copyFrom(Vec3 rhs)
	{
		setRgb(rhs.rgb);
	}

	public void setRgb(float rgb[])
	{
		// The clone stops later writes to the source array from changing this color.
		this.rgb = rgb.clone();
	}
	
    public boolean equalsColor(Object object)
    {
    	boolean equal = true;
    	
    	if (object instanceof Vec3)
    	{
    		Vec3 rhs = (Vec3)object;
    		
    		// Exact float comparison: two colors computed differently but printing alike can still
    		// differ.
    		if (this.rgb[0] != rhs.rgb[0] ||
    			this.rgb[1] != rhs.rgb[1] ||
    			this.rgb[2] != rhs.rgb[2])
    			
    			equal = false;
    	}
    	else
    		equal = false;
    	
    	return equal;
    }
    
    public float[] getRgb()
    {
    	return rgb;
    }	
}
