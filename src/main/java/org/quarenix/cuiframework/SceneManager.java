/*
 * Keeps the list of layer visuals and the named NodeList groups, and drives hit testing, per-frame
 * updates and rendering. render builds a default group from the layers if none exists, marks every
 * layer unplaced, visits one group, then passes every layer to dropIfUnplaced, so visiting a group
 * is what keeps a layer placed. Per-frame methods walk the list from the end to the start. The
 * layer list is guarded by its own lock; render also holds the shared lock passed to the
 * constructor.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

final class SceneManager implements ResourceLookup {
	
	/**
	 * The root provider is held weakly and read only when more than one group exists.
	 */
	private WeakReference<RootProvider> rootRef;
	
	private final HashMap<String, NodeList> groups = new HashMap<>();
	private NodeList currentGroup;
	private final Object lock;

	
	/**
	 * addLayer with onTop appends to the end; otherwise it inserts at index 0.
	 */
	private ArrayList<Visual> layers = new ArrayList<Visual>();
	
	//---------------------------------------------------------------------------

	public SceneManager(RootProvider rootLayer, Object lock)
	{
		this.rootRef = new WeakReference<RootProvider>(rootLayer);
		this.lock = lock;
	}
	
	//---------------------------------------------------------------------------

	@Override
	public Visual findSprite(String name) {
        // Returns the first layer whose visualId equals name; name must not be null.
        synchronized (layers) {
            int count = layers.size();
            
            for (int i = 0; i < count; i++)
            {
            	Visual sprite = layers.get(i);
            	if (name.equals(sprite.visualId))
            		return sprite;
            }
            
            return null;
        }
	}
	
	//-------------------------------------------------------------------------------

	public Visual findLayerBy(Point touch)
	{
		// Layers are tried in list order, and the first non-null hitTest result is returned, which
		// may be whatever visual hitTest picks rather than the layer itself.
		Visual hit = null;

        synchronized (layers)
        {
            int c = layers.size();
            for (int i=0; i < c; i++)
            {
            	Visual layer = layers.get(i);
            	hit = layer.hitTest(touch);
            	if (hit != null)
            		break;
            }       
        }

        return hit;
	}
	
	//------------------------------------------------------------------------------------

    public void dispose()
    {
    	// Groups are cleared before the layers are destroyed.
    	groups.clear();
    	this.currentGroup = null;
    	
        synchronized (layers) {
        	// Walking backwards keeps the loop correct if destroyNow removes the layer from the
        	// list; the assertion after the loop expects the list to be empty.
        	for (int i = layers.size() - 1; i >= 0; i--)
            	layers.get(i).destroyNow();
        }
        
        assert(this.layers.size() == 0);
        layers.clear();
    }

    //-----------------------------------------------------------------------------------
    /**
     * Register the default group under the empty name.
     */

    void initGroup(NodeList group)
    {
    	// Must be the first group registered.
    	assert(this.currentGroup == null);
    	assert(this.groups.size() == 0);
   
    	addGroup(group, "");
    }
    
    //-----------------------------------------------------------------------------------
    /**
     * Register a group under the given name. The first group added
     * becomes the current group.
     */

    void addGroup(NodeList group, String groupName)
    {
    	this.groups.put(groupName, group);
    	// Only the first group added becomes current; later groups leave currentGroup unchanged.
    	if (groups.size() == 1)
    		this.currentGroup = group;
    }
    
    //-----------------------------------------------------------------------------------
    /**
     * Visit the active group with the given bounds, building the default
     * group from the layers if none exists yet.
     */
    
	public void render(Point cull, Size cullSize)
	{
        synchronized (lock)
        {
    		// With no groups, a default group named "" is built once, wrapping each current layer
    		// in a SceneNode; layers added later are not added to it here.
    		if (this.groups.size() == 0)
    		{
    			// Build the default group from the current layers.
    			
    			assert(this.currentGroup == null);
    			this.currentGroup = new NodeList();
    			groups.put("", this.currentGroup);
    			
    			int count = layers.size();
    	        if (count > 0)
    	        {
    	            for (int i = 0; i < count; i++)
    	            {
    	            	Visual layer = layers.get(i);

    	            	SceneNode node = new SceneNode(layer); 
    	            	this.currentGroup.addNode(node);
    	            }
    	        }
    		}
    		
	        synchronized (layers)
	        {
	        	// Marking before the visit and dropping after it must stay in this order, or
	        	// layers the visit places would be dropped.
	        	for (int i = layers.size() - 1; i >= 0; i--)
	            	layers.get(i).markUnplaced();
	        }
	
	        // With one group, the current group is visited without reading the root.
	        if (groups.size() == 1)
	        {
	        	// Only one group
	        	currentGroup.visit(cull, cullSize);
	        }
	        else
	        {
	        	// Use the group named after the root widget.
	        	NodeList group = groups.get(rootRef.get().getRoot().getName());
	        	// With several groups, the root provider must still be alive and a group must be
	        	// registered under the root's name.
	        	group.visit(cull, cullSize);
	        }
	        
	        synchronized (layers)
	        {
	        	for (int i = layers.size() - 1; i >= 0; i--)
	            	layers.get(i).dropIfUnplaced();
	        }
	    }
	}

    //----------------------------------------------------------------------------

	public void removeLayer(Visual layer)
	{
		// Only the first identical instance is removed from the list; the layer is then removed
		// from every group.
		boolean found = false;
		
		synchronized (layers)
		{
			int count = layers.size();
	    	for (int i = 0; i < count; i++)
	    	{
	    		if (layers.get(i) == layer)
	    		{
	    			layers.remove(i);
	    			found = true;
	    			break;
	    		}
	    	}
		}
		
		if (found)
		{
    		synchronized (groups)
    		{
    			for (NodeList group : groups.values())
    				group.removeItem(layer);
    		}
		}
		else
			assert(false);
	}
	
	//----------------------------------------------------------------------------

	public void addLayer(Visual layer, boolean onTop) {
		synchronized (layers) {			
			// onTop appends at the end; otherwise the layer goes to index 0.
			if (onTop)
				layers.add(layer);
			else
				layers.add(0, layer);
		}
	}

    //----------------------------------------------------------------------------

	public void setRelayoutEnabled(boolean enabled)
	{
		synchronized (layers) {
			for (int i = layers.size() - 1; i >= 0; i--)
    	    	layers.get(i).setRelayoutEnabled(enabled);
		}
	}
	
    //-----------------------------------------------------------------------------------

	public void updateLayers(boolean advance, long now)
	{
        synchronized (layers) {
        	for (int i = layers.size() - 1; i >= 0; i--) {
        		Visual layer = layers.get(i);
        		// checkDestroy runs before tickChildren for each layer, from the end of the list
        		// to the start.
        		layer.checkDestroy(advance, now);
        		layer.tickChildren(advance, now);
        	}
        }
	}
	
	//-----------------------------------------------------------------------------------

	public synchronized boolean dispatchFrame(GlRenderer source, Point origin, Size viewport, long now, boolean advance, float parentOpacity)
	{
		// Using |= rather than || updates every layer; the result is true if any layer reported an
		// update.
		boolean         didUpdate = false;
		
        synchronized (layers) {
        	for (int i = layers.size() - 1; i >= 0; i--)
        		didUpdate |= layers.get(i).updateTree(source, origin, viewport, now, advance, parentOpacity);
        }
        
        return didUpdate;		
	}


	//-----------------------------------------------------------------------------------
    // Restart every layer.

	public void resumeLayers()
	{
        synchronized (layers) {
            int count = layers.size();
            
            for (int i = 0; i < count; i++) {
            	Visual layer = layers.get(i);
            	// Layers are started in list order.
            	layer.start();
            }
        }
	}
	
    //-----------------------------------------------------------------------------------
    // Hide everything that isn't being destroyed.

	public void hideInvisible()
	{
        synchronized (layers) {
            int count = layers.size();
            
            for (int i = 0; i < count; i++) {
                Visual layer = layers.get(i);
                // Layers already being destroyed keep their visibility.
                if (!layer.isDestroying())
                	layer.setVisible(false);
            }
        }
	}	
}
