/*
 * Surface view that starts its own render thread as soon as it is built and forwards the surface's
 * lifecycle to it. Creation hands the thread the holder, size changes pass the new size, and
 * destruction clears the holder. stopRendering unregisters the callback, waits for the thread to
 * exit, and drops the thread and the EGL helper. After that, onPause and onResume do nothing and
 * getRenderLock returns null.
 */
package org.quarenix.cuiframework;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CuiSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private GLWrapper glWrapper;
	private int debugFlags;
	private EglHelper eglHelper;
	private RenderThread renderThread;
	
    public CuiSurfaceView(Context context)
    {
        super(context);
        startRenderThread();
    }

    private void startRenderThread()
    {
    	SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        eglHelper = new EglHelper();
        eglHelper.setDebugFlags(debugFlags);
        eglHelper.setGLWrapper(glWrapper);
        
    	renderThread = new RenderThread(eglHelper);
    	renderThread.start();
    }

    public void stopRendering()
    {
    	getHolder().removeCallback(this);
        if (renderThread != null)
            renderThread.requestExitAndWait();
        
    	renderThread = null;
    	glWrapper = null;
    	eglHelper = null;
    }

    public void onPause()
    {
    	if(renderThread != null)
            renderThread.requestDestroySurface();
    }
    
    public void onResume()
    {
    	if(renderThread != null)
    		renderThread.requestResume();
    }

    public Object getRenderLock()
    { 
    	// The render thread's lock object, or null once stopRendering has cleared the thread.
    	return (renderThread != null) ? renderThread.lock : null;
    }
    
    public RenderTarget getRenderThread()
    {
    	return renderThread;
    }
    
    /**
     * The helper was already built in the constructor with the default flags, so a later value is
     * passed on to it directly; after stopRendering only the field changes.
     */
    public void setDebugFlags(int debugFlags)
    {
        this.debugFlags = debugFlags;
        if(eglHelper != null)
        	eglHelper.setDebugFlags(this.debugFlags);
    }

    public void setGLWrapper(GLWrapper wrapper)
    {
        glWrapper = wrapper;
        if(eglHelper != null)
        	eglHelper.setGLWrapper(glWrapper);
    }
    
    public void setRenderer(Renderer renderer)
    {
    	renderThread.setRenderer(renderer);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
    	if(renderThread != null)
            renderThread.setSize(w, h);
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    	if(renderThread != null)
    		renderThread.setHolder(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    	if(renderThread != null)
            renderThread.clearHolder();
    }

}
