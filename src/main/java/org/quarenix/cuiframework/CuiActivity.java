/*
 * Android activity base that hosts the engine's surface view inside a frame layout and swaps
 * engine scenes in and out of it. onCreate hands the subclass the placeholder ids, creates the
 * engine scene and builds the layout with the engine view as child 0. setScene then shows that
 * layout and hands the new scene's root to the renderer, all under the render lock. Setting any
 * other content view drops the added layers and releases the scene, and lifecycle calls are
 * forwarded to the engine and the current scene.
 */
package org.quarenix.cuiframework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CuiActivity extends Activity implements IntCallback
{
	private WeakHandler handler;
	private FrameLayout layerContainer;
	private InputRouter scene;
	
	public CuiActivity()
	{
		handler = new WeakHandler(this);
	}

	/**
	 * Detaches the current scene: an active scene is restarted, an inactive one has its container
	 * hidden, and the field is cleared either way. Does nothing when no scene is set.
	 */
	private void releaseScene()
	{
		if(scene != null)
		{
			scene.scheduleUpdate();
			CuiCore.getInstance().getActivityHelper().dismissOwner();
			
			if(scene.isActive())
				scene.restart();
			else
			{
				 Visual v = scene.getContainer();
				 if(v != null)
					 v.setVisible(false);
			}
				
			scene = null;
		}
	}
	
	public void AddViewLayer(View view)
	{
		layerContainer.addView(view);
	}
	
	public void RemoveViewLayer(View view)
	{
		layerContainer.removeView(view);
	}
	
	@Override
	public void onResult(final int ticks)
	{
	}
	
	public void setScene(InputRouter newScene)
	{
		synchronized(CuiCore.getInstance().getActivityHelper().getRenderLock())
		{		
			// True only when no scene is held, which is also the case after a plain setContentView
			// released it, so the layout is shown again.
			if(this.scene == null)
			{
				// Goes to super so that the overrides below do not strip layers or release a
				// scene.
				super.setContentView(this.layerContainer);
			}
			
			releaseScene();
			this.scene = newScene;
	
			scene.initialize();
			CuiCore.getInstance().getActivityHelper().setRenderer(scene.getRoot());
			scene.getContainer().relayout();
		}
	}
	
	protected abstract void onEngineReady(final Insets insets);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		CuiCore cc = CuiCore.getInstance();
		onEngineReady(cc.getPlaceholderIds());
		cc.createScene();
		this.layerContainer = new FrameLayout(this);
		this.layerContainer.addView(CuiCore.getInstance().getActivityHelper());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Under the render lock, so the render thread does not draw the scene while it is released.
		synchronized(CuiCore.getInstance().getActivityHelper().getRenderLock())
		{
			releaseScene();
		}
		
		CuiCore.getInstance().release();
		layerContainer = null;
		handler.cancelPending();
		handler = null;
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		CuiCore.getInstance().getActivityHelper().onPause();
		CuiCore.getInstance().onPause();
		if(scene != null)
			scene.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		CuiCore.getInstance().getActivityHelper().onResume();
		
		if(scene != null)
			scene.resume();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Keeps the engine surface view (child 0 since onCreate) so a later setScene shows it.
		layerContainer.removeViews(1, layerContainer.getChildCount() - 1);
		releaseScene();
		super.setContentView(layoutResID);
	}
	
	@Override
	public void setContentView(View view)
	{
		// Keeps the engine surface view (child 0 since onCreate) so a later setScene shows it.
		layerContainer.removeViews(1, layerContainer.getChildCount() - 1);
		releaseScene();
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		// Keeps the engine surface view (child 0 since onCreate) so a later setScene shows it.
		layerContainer.removeViews(1, layerContainer.getChildCount() - 1);
		releaseScene();
		super.setContentView(view, params);
	}

}
