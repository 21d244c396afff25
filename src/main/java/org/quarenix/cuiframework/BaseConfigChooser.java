/*
 * Picks an EGL configuration in two passes: it asks EGL for the configs that match the attribute
 * list, then lets a subclass pick one. It throws IllegalArgumentException when EGL reports no
 * match or the subclass returns null.
 */
package org.quarenix.cuiframework;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements ConfigChooser
{
	protected int[] configSpec;
    public BaseConfigChooser(final int[] configSpec)
    {
        this.configSpec=configSpec;
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display)
    {
        final int[] num_config = new int[1];
        
        // The first call passes a null array only to learn how many configs match.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);
       
        final int numConfigs = num_config[0];

        if (numConfigs <= 0)
            throw new IllegalArgumentException( "No configs match configSpec");

        final EGLConfig[] configs = new EGLConfig[numConfigs];
        // The second call fills an array sized to that count.
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        
        final EGLConfig config = chooseMatchingConfig(egl, display, configs);
        if (config == null)
            throw new IllegalArgumentException("No config chosen");
        
        return config;
    }

    abstract EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
