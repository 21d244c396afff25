package org.quarenix.cuiframework;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.cache2.CacheKey;

/**
 * Holds one shared instance; initialize may rebind it to a new activity, replacing the helper each
 * time.
 */
public final class CuiCore {

	/** the instance is created as soon as possible */
	public static final GlRenderer renderer = new GlRenderer();
	private TextureManager scene;
	/**
	 * the helper bound to the current activity; provides the surface renderer
	 */
	private InputSurfaceView helper;
	/**
	 * Weak so the core does not keep a finished activity alive; getContext can then return null.
	 */
	private WeakReference activityRef;
	
	/** Gesture detector */
	private static final GestureDispatcher gestureListener = new GestureDispatcher();
	
	public static int surfaceWidth = 0;
	public static int surfaceHeight = 0;
	/** required to single-instantiate */
	private static CuiCore instance = null;
	private static final VisualPool objectPool = new VisualPool();
	/**
	 * set when a reload was requested; read and cleared by
	 * {@link #consumeReloadRequest()}
	 */
	static boolean reloadRequested;
	/** Drawable ids of the image cache's placeholders, filled in by the activity */
	private static final Insets placeholderIds = new Insets();
	
	static final ZOrderList workQueue = new ZOrderList();

	/**
	 * Creates the single instance if needed and binds it to the given activity.
	 * 
	 * @param activity the activity to bind
	 */
	public static synchronized void initialize(CuiActivity activity) {
		if(instance == null)
			instance = new CuiCore();
		// Rebinding on every call means the helper always belongs to the latest activity passed
		// in.
		instance.bindActivity(activity);
		
		// Filled on first initialize; mimeTypes stays null until then.
		mimeTypes = MimeTypeMap.getSingleton();
	}
	
	/**
	 * Keeps a weak reference to the activity and creates a new helper for it.
	 * 
	 * @param activity the activity to bind
	 */
	private void bindActivity(CuiActivity activity){
		this.activityRef = new WeakReference(activity);
		this.helper      = new InputSurfaceView(activity);
	}
	
	public static synchronized CuiCore getInstance() {
		return instance;
	}
	
	/**
	 * Read then clear, so each request is reported to exactly one caller; not synchronized.
	 */
	static boolean consumeReloadRequest() {
		boolean result = reloadRequested;
		reloadRequested = false;
		return result;
	}
	
	void createScene()       { 
		// Requires a bound activity; helper is null after release and this would throw.
		scene = new TextureManager(helper.getRenderThread());
	}
	
	void setContinuous(boolean continuous){ 
		helper.getRenderThread().setContinuous(continuous);
	}
	
	/**
	 * Scene and helper are destroyed now.
	 */
	void release(){ 
		if(scene != null) {
			scene.destroy();
			scene = null;
		}
		// Helper is cleared after shutdown, so release cannot be called twice without a new
		// bindActivity.
		helper.stopRendering();
		helper = null;
		
		// The pool is static and shared, so this empties it for every instance, not just this one.
		objectPool.releaseAll();
	}
	
	InputSurfaceView getActivityHelper(){ return helper; }

	public VisualPool getObjectPool(){return objectPool;}
	
	public GestureDispatcher    getGestureListener(){return gestureListener;}
	
	/**
	 * Retrieve the contextual information of the bound activity.
	 * 
	 * @return the bound activity, or null if it was collected
	 */
	public synchronized Context getContext() { return (Context) activityRef.get(); }
	
	final void onPause() {
		// Assumes createScene ran; scene is null before it and after release.
		scene.evictUnused();
	}
	
	final void onResume() {
		scene.resetFrames();
	}
	
	public Insets getPlaceholderIds() {
		return placeholderIds;
	}
	
	public TextureManager getScene(){ return scene; }
	
	/**
	 * Preloads the texture for the given key as the placeholder with the given id.
	 * @param key
	 * @param placeholderId
	 * @param thumbnailSize
	 */
	public void preload(CacheKey key,int placeholderId, int thumbnailSize){
		scene.preload(key, placeholderId, thumbnailSize);
	}
	
	public static MimeTypeMap mimeTypes;
	
}
