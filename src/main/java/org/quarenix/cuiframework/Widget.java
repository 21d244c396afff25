/*
 * Base node of the widget tree. Each widget gets a pooled Visual as its container, attached inside
 * its parent's container; the parent keeps only weak references to children, and each child keeps
 * only a weak reference to its parent. activate and deactivate switch visibility, start or stop
 * the DrawParams hook, register or unregister gesture subscriptions, and call onAttach or
 * onDetach. pause and resume recurse through the children, and destroy calls onDestroy, unlinks
 * from the parent, releases the hook and unregisters subscriptions. attachStyle adds one pooled
 * visual per style descriptor and applies the background.
 */
package org.quarenix.cuiframework;

import java.util.ArrayList;

import org.quarenix.cuiframework.data.DrawParams;

public abstract class Widget implements InputHandler
{
    /**
     * Container, parent and listener are all weak references, so the widget keeps none of them
     * alive.
     */
    private java.lang.ref.WeakReference<Visual>		containerRef;
    private java.lang.ref.WeakReference<Widget>    	parentRef;
    private java.lang.ref.WeakReference<DataChangeListener> listenerRef;
    private final ArrayList<java.lang.ref.WeakReference<Widget>> children = new ArrayList<java.lang.ref.WeakReference<Widget>>();

	/**
	 * True between activate and deactivate; both methods do nothing when it already has the target
	 * value.
	 */
	private boolean					visible;
	
	public int 						zIndex = 1;

	private Appearance             	style;
    private DrawParams              hook;	
	/**
	 * Event types this widget listens for, without duplicates; they are registered only while it
	 * is visible.
	 */
	private final ArrayList<Integer> subscriptions = new ArrayList<Integer>();
    private java.lang.ref.WeakReference<Object> tagRef = new java.lang.ref.WeakReference<Object>(null);
	
	private String name = null;
	
	//------------------------------------------------------------------------

	protected Widget(Widget parent)
	{
		// Same as the three-argument form with no hook.
		this(parent, null);
	}
	
	protected Widget(int type)
	{
		// Only type 1 is accepted; this form has no parent and no container, and setContainer can
		// attach one later.
		assert type == 1;
		
        this.hook = null;
	}

	protected Widget(Widget parent, DrawParams hook)
	{
		this.parentRef = new java.lang.ref.WeakReference<Widget>(parent);
		
        this.hook = hook;
        // The hook is retained here and released in destroy.
        if (this.hook != null)
        	this.hook.retain();
	        
		Visual myContainer = CuiCore.getInstance().getObjectPool().obtain(-1);
		
		// The container is parented to this widget before the parent adds it.
		myContainer.setParent(this);
		parent.addChildToContainer(this, myContainer);
		containerRef = new java.lang.ref.WeakReference<Visual>(myContainer);
	}

	protected Widget(Widget parent, Visual inside, DrawParams hook)
	{
		this.parentRef = new java.lang.ref.WeakReference<Widget>(parent);
		
        this.hook = hook;
        if (this.hook != null)
        	this.hook.retain();
	        
		Visual myContainer = CuiCore.getInstance().getObjectPool().obtain(-1);
		
		myContainer.setParent(this);
		// The container goes inside the given visual instead of the parent's own container.
		parent.addChildInto(this, myContainer, inside);
		containerRef = new java.lang.ref.WeakReference<Visual>(myContainer);
	}
	
	//------------------------------------------------------------------------
	
	private void removeChild(Widget widget)
	{
		synchronized (children) {
			// Removes every reference to the widget, walking backwards so removals do not skip
			// entries.
			for (int i = children.size() - 1; i >= 0; i--) {
				if (children.get(i).get() == widget)
					children.remove(i);
			}
		}
	}
	
	//------------------------------------------------------------------------

    public void setName(String name) {
        this.name = name;
    }
    
	/**
	 * Set or clear the listener.
	 */

	public final void setListener(DataChangeListener listener)
	{
		// A null listener clears it; otherwise it is held weakly.
		if (listener == null)
			this.listenerRef = null;
		else
			this.listenerRef = new java.lang.ref.WeakReference<DataChangeListener>(listener);
	}
	
	//-----------------------------------------------------------------------
	// Default implementations 
	
	/**
	 * Called for a visual that the last layout pass did not place; by default it is destroyed.
	 */
	
	public void dropUnplaced(Visual visual)
	{
		visual.beginDestroy();
	}
	
	//------------------------------------------------------------------------

	public void dropUnplacedChild(Widget widget)
	{
		// Starts destroying the child's container.
		widget.getContainer().beginDestroy();
	}

	//------------------------------------------------------------------------
	
	protected void addChildInto(Widget child, Visual widget, Visual container)
	{
		synchronized (this.children)
		{
			// The parent holds only a weak reference, so the child must be kept alive elsewhere.
			this.children.add(new java.lang.ref.WeakReference<Widget>(child));
		}
		
		container.addChild(widget);
	}
	
	@Override
	public boolean onInput(InputMessage m)
	{
		// Default implementation: not handled.
		
		return false;
	}

	//------------------------------------------------------------------------	
	
	protected void addChildToContainer(Widget child, Visual widget)
	{
		// The default target is this widget's own container.
		addChildInto(child, widget, this.containerRef.get());
	}

	//------------------------------------------------
	
	protected final Widget getChild(int i)
	{
		synchronized (children) {
			// Returns null if the child has been collected.
			return this.children.get(i).get();
		}
	}
	
	//-----------------------------------------------------------------------
	
	public void onCreate()
	{
	}

	//-----------------------------------------------------------------------
	/**
	 * Called when the widget becomes visible.
	 */
	
	public void onAttach()
	{		
	}

	//------------------------------------------------------------------------
	// Called when the subtree is paused.
	
	public void onPause()
	{
	}
	
	//------------------------------------------------------------------------
	
	public void onResume()
	{	
	}
	
	//------------------------------------------------------------------------
	
	public void onDetach()
	{	
	}
	
	//------------------------------------------------------------------------
	
	protected void setContainer(Visual container)
	{
		// A container can be set only once, and only when no constructor created one.
		if (this.containerRef == null)
		{
			this.containerRef = new java.lang.ref.WeakReference<Visual>(container);
			container.setParent(this);
		}
		else
			assert(false);
	}
	
	protected final DataChangeListener getListener()
	{
		return this.listenerRef == null ? null : this.listenerRef.get();
	}
	
	protected final int childCount()
	{
		synchronized (children) {
			return this.children.size();
		}
	}
	
	protected void setStyle(Appearance style)
	{
		this.style = style;
	}
	
	public void subscribe(int eventType) {
		boolean found = false;
		
		for (int i = this.subscriptions.size() - 1; i >= 0; i--) {
			// The Integer is unboxed, so event types are compared by value.
			if (this.subscriptions.get(i) == eventType) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			this.subscriptions.add(eventType);
			// Already visible, so activate has run: register the new type now.
			if (this.visible)
				CuiCore.getInstance().getGestureListener().registerListener(this, eventType);
		}
	}
	  
	protected void attachStyle(int itemIndex) {
		
		// setStyle must be called first; each descriptor yields one visual from the pool, built
		// with this widget's hook and the item index.
		for (VisualDescriptor desc : this.style.getBindings()) {
			Visual sprite = CuiCore.getInstance().getObjectPool().obtainFor(desc, this.hook, itemIndex);
			getContainer().addChild(sprite);
		}
		
		Vec3 background = this.style.getBackground();
		// Without a background, the container's color and alpha stay as they are.
		if (background != null) {
			this.getContainer().setColour(background);
			// The style's alpha applies to the whole container.
			this.getContainer().setAlpha(this.style.getAlpha());
		}			
	}

	public void onDestroy()
	{
	}

	protected void refreshChildren() {
		synchronized (children) {
			int count = children.size();
			
			for (int i = 0; i < count; i++) {
				// The base version only recurses depth-first; overrides do the actual refresh.
				Widget child = children.get(i).get();
				child.refreshChildren();
			}
		}
	}

	//-----------------------------------------------------------------------
	
	public String getName() {
		return this.name;
	}
	
	final void destroy() {
		
		// onDestroy runs first, while the parent link and hook are still in place.
		onDestroy();
		
		if (this.parentRef != null) {
			// Widgets made with the type constructor have no parent and skip this step.
			this.parentRef.get().removeChild(this);
			this.parentRef = null;
		}
		
		if (this.hook != null) {
			synchronized (this.hook) {
				// The release is done under the hook's lock, and the hook is cleared so later
				// deactivate, pause or resume calls skip it.
				this.hook.release(CuiCore.getInstance().getContext());
				this.hook = null;
			}
		}
		
		// Every subscription is unregistered; the visible flag is not changed.
		for (int i = this.subscriptions.size() - 1; i >= 0; i--)
			CuiCore.getInstance().getGestureListener().unregisterListener(this, this.subscriptions.get(i));
		
		// After this, getContainer returns null.
		this.containerRef = null;
	}
	
	//-----------------------------------------------------------------------
	
	final void activate()
	{			
		if (!this.visible)
		{
			this.visible = true;

	        if (this.hook != null)
	       		this.hook.start(CuiCore.getInstance().getContext());

	        // Registers every stored subscription; types added later while visible are registered
	        // directly by subscribe.
	        for (int i = this.subscriptions.size() - 1; i >= 0; i--)
				CuiCore.getInstance().getGestureListener().registerListener(this, this.subscriptions.get(i));

			onAttach();
		}
	}
	
	//-----------------------------------------------------------------------
	
	final void deactivate() {
		
		if (this.visible) {			
			this.visible = false;
			
	        if (this.hook != null)
	        		this.hook.stop(CuiCore.getInstance().getContext());
	        
	        for (int i = this.subscriptions.size() - 1; i >= 0; i--)
				CuiCore.getInstance().getGestureListener().unregisterListener(this, this.subscriptions.get(i));

	        onDetach();
		}
	}
	
	//------------------------------------------------------------------------
	
	public Visual getContainer()
	{
		return this.containerRef == null ? null : this.containerRef.get();
	}		
	
	//---------------------------------------------------------------------------

	final void removeFromParent()
	{
		// The parent decides what happens; by default it begins destroying this widget's
		// container.
		this.parentRef.get().dropUnplacedChild(this);
	}

	//--------------------------------------------------------------------------
	// Pause and resume the widget and its children.
	
    final void pause()
    {
    	// onPause runs before the hook stops and before the children pause; the visible flag is
    	// neither checked nor changed.
    	onPause();

    	if (this.hook != null)
    		this.hook.stop(CuiCore.getInstance().getContext());
    	    	
    	synchronized (children)
    	{    		
	    	for (int i = children.size() - 1; i >= 0; i--)
	    		children.get(i).get().pause();
    	}    	
    }

    //-------------------------------------------------------------------------
    
    final void resume()
    {
    	// onResume runs before the hook starts and before the children resume.
    	onResume();
    	
    	if (this.hook != null)
    		this.hook.start(CuiCore.getInstance().getContext());
    	

    	synchronized (children)
    	{
	    	for (int i = children.size() - 1; i >= 0; i--)
	    		children.get(i).get().resume();
    	}
    }

	//------------------------------------------------------------------------

	protected final DrawParams getHook() {
		return this.hook;
	}
}
