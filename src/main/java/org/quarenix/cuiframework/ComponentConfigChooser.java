/*
 * Requests a config by red, green, blue, alpha, depth and stencil sizes. From EGL's matches it
 * then picks the first, in array order, whose depth and stencil sizes are at least the requested
 * ones and whose colour sizes equal them exactly.
 */
package org.quarenix.cuiframework;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentConfigChooser extends BaseConfigChooser {
	
	/**
	 * One-element buffer reused by every attribute query; each value is read out before the next
	 * query.
	 */
	private int[] valueBuffer = new int[1];
    protected int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

    public ComponentConfigChooser(int redSize, int greenSize, int blueSize,int alphaSize, int depthSize, int stencilSize)
    {
        		super(new int[] {
                   EGL10.EGL_RED_SIZE, redSize,
                   EGL10.EGL_GREEN_SIZE, greenSize,
                   EGL10.EGL_BLUE_SIZE, blueSize,
                   EGL10.EGL_ALPHA_SIZE, alphaSize,
                   EGL10.EGL_DEPTH_SIZE, depthSize,                 
                   EGL10.EGL_STENCIL_SIZE, stencilSize, 
                   EGL10.EGL_NONE });
        		
        		this.redSize = redSize;
                this.greenSize = greenSize;             
                this.blueSize = blueSize;
                this.alphaSize = alphaSize;
                this.depthSize = depthSize;
                this.stencilSize = stencilSize;
    }
    
    /**
     * Returns defaultValue when EGL reports that the query failed.
     */
    private int getConfigAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attribute, final int defaultValue)
    {
        return egl.eglGetConfigAttrib(display, config, attribute, valueBuffer) 
            ? valueBuffer[0] : defaultValue;
    }

    @Override
	public EGLConfig chooseMatchingConfig(final EGL10 egl, final EGLDisplay display, final EGLConfig[] configs) {
        for(EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
            // Depth and stencil may exceed the request, while the colour sizes must match. Asking
            // for 8,8,8,8 with depth 16 and stencil 0 accepts an RGBA 8888 config with depth 24
            // but rejects an RGB 565 one.
            if ((d >= depthSize) && (s >= stencilSize))
            {
                int r = getConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0); 
                int b = getConfigAttrib(egl, display, config,EGL10.EGL_BLUE_SIZE, 0); 
                int a = getConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0); 
                
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
                    return config;
            }
        }
        // Null when no config fits; chooseConfig then throws.
        return null;
	}
}
