/*
 * Contract for picking one EGL frame buffer configuration for a display.
 */
package org.quarenix.cuiframework;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface ConfigChooser
{
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
