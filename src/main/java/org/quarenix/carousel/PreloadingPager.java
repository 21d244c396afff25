/*
 * Pages through the items of the DrawParams hook by keeping DayView frames for a window of data
 * indices around currentPage in pageViews, where the PageLayout, wired as that list's visitor,
 * positions them. Flings, drags and polled repeats all end in nextPage or previousPage, which
 * clamp currentPage and let updatePages grow or shrink the window at either end, pass the viewport
 * to the layout and relay out. While the layout is expanded, input drives its zoom and pan
 * instead. A single low-priority background thread walks the window plus prefetchCount extra
 * indices to request each item's tile from the scene cache.
 */
package org.quarenix.carousel;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.quarenix.cuiframework.Appearance;
import org.quarenix.cuiframework.AnimationState;
import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.FloatValue;
import org.quarenix.cuiframework.GestureEvent;
import org.quarenix.cuiframework.LayerIndex;
import org.quarenix.cuiframework.InputMessage;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.PollingHandler;
import org.quarenix.cuiframework.Repeatable;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Texture;
import org.quarenix.cuiframework.Visual;
import org.quarenix.cuiframework.Widget;
import org.quarenix.cuiframework.data.DynamicTypedData;
import org.quarenix.cuiframework.data.DrawParams;
import org.quarenix.cuiframework.cache2.CacheKey;

public class PreloadingPager extends Widget implements Runnable, ThreadFactory, ItemListener, Repeatable, LayerIndex {
	/**
	 * Message type of the fling being settled; shouldRepeat reads it on each poll.
	 */
	private int pendingDirection;
	private final int prevDirection;
	private final int nextDirection;
    private final int pagesBefore, pagesAfter;
    private final int pageStep;    
	/**
	 * firstIndex..lastIndex are the data indices held in pageViews, in order; 0 and -1 mean an
	 * empty window, and after each update pageViews.size() equals lastIndex - firstIndex + 1.
	 */
	private int firstIndex = 0;
	private int lastIndex = -1;
    private int currentPage = 0;
    private final PageLayout pageLayout;
    private Appearance loadCallback;
    private NodeList normalLayout, selectedLayout;
    private final NodeList pageViews = new NodeList();
    // Fling variables:
    private PollingHandler handler = new PollingHandler(this, 50); 
    /**
     * Page steps left in the current fling; while it is above zero new flings are ignored.
     */
    private int settleCount = 0;
    /**
     * Axis coordinate where the last drag step fired, or -1 before one has; it holds X when the
     * orientation is horizontal.
     */
    private float dragStartY = -1;
    private final int swipeThreshold;
    private final Orientation orientation;
    private final int prefetchCount;
    private final String tileKey;
    private final int requestType;
    private final ExecutorService loader;
    // Cached variables for if we need to reload...
    private int loadedFirst = -1, loadedLast = -1;
    private WeakReference listenerRef;
    private final Visual rootPanel;
    /**
     * Layout settings are copied into final fields here, so later changes in the PageLayout's
     * getters have no effect. Vertical paging treats types 0 and 1 as previous and next,
     * horizontal treats 2 and 3; both also subscribe to 2 and 3. The visual chain is container,
     * then a PlacedLayer list holding rootPanel, then pageViews laid out by pageLayout.
     */
    public PreloadingPager(Widget parent, DrawParams hook, PageLayout pageLayout,
    		Orientation orientation, String tileKey, int requestType) {
		super(parent, hook);
		this.pageLayout = pageLayout;
		pagesBefore = pageLayout.getPagesBefore();
		pagesAfter = pageLayout.getPagesAfter();
		pageStep = pageLayout.getStepSize();
		prefetchCount = pageLayout.getPrefetchCount();
		this.tileKey = tileKey;
		this.requestType = requestType;
		swipeThreshold = pageLayout.getSwipeThreshold();
		this.orientation = orientation;
		if (orientation == Orientation.VERTICAL) {
			subscribe(0);
            prevDirection = 0;
            nextDirection = 1;
		} else {
			subscribe(1);
            nextDirection = 3;
            prevDirection = 2;            
		}
		subscribe(2);
        subscribe(3);
        
        // This object is its own ThreadFactory, so the preload thread comes from newThread at
        // minimum priority.
        this.loader = Executors.newSingleThreadExecutor(this);
        
        rootPanel = CuiCore.getInstance().getObjectPool().obtain(-1); // a hollow visual to recycle frames under / into
        getContainer().addChild(rootPanel);
        NodeList l = new NodeList();
        l.visitor = new PlacedLayer(pageLayout.getTint());
        l.addNode(new SceneNode(rootPanel));
        getContainer().attachTo(l);
        rootPanel.attachTo(pageViews); // add frames...
        pageViews.visitor = pageLayout; // wire models and layout together.
	}
    
    /**
     * Builds a disabled DayView for one data index and attaches copies of both layouts under
     * LAYOUT and SELECTED_LAYOUT, the names onItemClick and tryReset give to a root widget;
     * setNormalLayout and setSelectedLayout must therefore run before the first page is inserted.
     */
    private void insertPage(int newPageIndex, boolean before) {
        DayView newFrame = new DayView(this, newPageIndex, this, loadCallback, getHook(), null, rootPanel);
        newFrame.disable();

        newFrame.setName("LAYOUT");
        Visual v = newFrame.getContainer();        
        v.attachNamed(normalLayout.copy(), "LAYOUT");
        v.attachNamed(selectedLayout.copy(), "SELECTED_LAYOUT");
        
        if (before) {
            pageViews.insertFirst(new SceneNode(newFrame.getContainer()));                
        } else {
            pageViews.addNode(new SceneNode(newFrame.getContainer()));
        }

    }
    /**
     * Fling gesture capture
     */
    private void handleFling(InputMessage e)
    {
        // Only a FloatValue of at least 2200 starts a fling, always worth two page steps; slower
        // ones leave settleCount at zero and start nothing.
        if (settleCount > 0)
            return; // Don't respond to rapid requests!
        // Check the velocity zone... we need significant velocity
        if (((FloatValue) e.obj).value >= 2200)
            settleCount = 2; // some velocity.. 2x turn!
        else
            settleCount = 0; // not fast enough!
        // Start the fluid motion!
        if (settleCount > 0)
        {
            pendingDirection = e.what;
            handler.start(); // idle until complete!
        }
    }
    
    /**
     * Clamps to the last item, so at page 9 of 10 with step 1 the page stays 9, yet updatePages
     * still runs.
     */
    private void nextPage() {
    	currentPage = Math.min( currentPage + pageStep, getHook().size() - 1 );    	
    	updatePages();
    }
    private void previousPage() {
    	currentPage = Math.max( currentPage - pageStep, 0  );    	
    	updatePages();
    }
    /**
     * Example with three pages before and after and ten items: moving from page 4 to 5 changes the
     * target window from 1..7 to 2..8, so page 8 is appended first and page 1 is then destroyed
     * and removed from the front. An empty hook returns before anything changes.
     */
    private void updatePages() {
    	int listSize = getHook().size();
    	if (listSize == 0)
    		return;
    	Visual container = getContainer();
    	int shouldFirst = Math.max(0, currentPage - pagesBefore);
    	int shouldLast = Math.min(listSize - 1, currentPage + pagesAfter);    	
    	// Inject any new pages we require..
    	while (shouldFirst < firstIndex) {
    		insertPage(--firstIndex, true);
    	}    	
    	while (shouldLast > lastIndex) {
    		insertPage(++lastIndex, false);
    	}
    	// Clean up any excess pages.
    	while (firstIndex < shouldFirst) {
    		pageViews.getNode(0).getItem().beginDestroy();
    		pageViews.removeNode(0);
    		firstIndex++;
    	}    	
    	while (lastIndex > shouldLast) {
    		final int idx = pageViews.size() - 1;
    		pageViews.getNode(idx).getItem().beginDestroy();
    		pageViews.removeNode(idx);
    		lastIndex--;
    	}
    	pageLayout.setViewport(currentPage, firstIndex);
    	container.relayout();
    }
    
    /**
     * Does nothing when newPage equals currentPage, so a first setPage(0) leaves the building to
     * onCreate; otherwise every frame is destroyed and the window rebuilt around newPage, which is
     * not clamped and must lie within the hook.
     */
    public void setPage(int newPage) {
    	// Clear, rebuild
    	if (newPage != currentPage) {
    	    currentPage = newPage;
    	    // destroy existing pages;
            for (int index = pageViews.size() - 1; index >= 0; index--) {
                pageViews.getNode(index).getItem().beginDestroy();
                pageViews.removeNode(index);
            }
            // insert the pages around the new position
            int listSize = getHook().size();
            firstIndex = Math.max(0, currentPage - pagesBefore);
            lastIndex = Math.min(listSize - 1, currentPage + pagesAfter);    	
            for (int index = firstIndex; index <= lastIndex; index++) {
                insertPage(index,false);
            }
            pageLayout.setViewport(currentPage, firstIndex);
            getContainer().relayout();            
    	}
    }
	/**
	 * A swipeable layout reacts only while collapsed: if toggleExpanded reports it expanded, the
	 * clicked root is named SELECTED_LAYOUT and the listener gets the position. Non-swipeable
	 * layouts name the root LAYOUT and report -1 instead of the position.
	 */
	@Override
	public void onItemClick(int position, Visual v, String name) {
        DataListener listener = null;
        if (listenerRef != null)	        
            listener = (DataListener) listenerRef.get();
		if (pageLayout.isSwipeable()) {
			if (!pageLayout.isExpanded()) {
                // Request promotion to an expanded layout...
                if (pageLayout.toggleExpanded()) {
                    Widget tv = v.getRoot();
                    tv.setName("SELECTED_LAYOUT");
                    if (listener != null)
                        listener.onItemClicked(position, getHook(), name);
                }
			}
		} else {
			if (listener != null) {
                Widget tv = v.getRoot();
                tv.setName("LAYOUT"); // go back
				listener.onItemClicked(-1, getHook(), name);
			}
		}
		getContainer().relayout();		
	}
	/**
	 * Held weakly, so the caller must keep the listener alive; once it is collected, click
	 * callbacks are skipped.
	 */
	public void setListener(DataListener listener) {
		listenerRef = new WeakReference<DataListener>(listener);
		
	}
	public void setNormalLayout(NodeList normalLayout) {
		this.normalLayout = normalLayout;		
	}

	@Override
	public int getLayer(Texture map) {
		return 0;
	}

	@Override
	public void setLayer(Texture map, int layer) {
	}

	public void setLoadCallback(Appearance loadCallback) {
		this.loadCallback = loadCallback;		
	}

	@Override
	public void dropUnplacedChild(Widget child) {
		// We immediately detach each of the children, as we work from a standalone cache of just pages
		child.getContainer().detach();
	}
	
    /**
     * Collapsed: direction messages start a fling and are consumed even when ignored, and type 8
     * drags page by comparing the axis distance with swipeThreshold. With threshold 60, a vertical
     * drag from 400 to 330 gives delta 70, moves to the next page and records 330; a further move
     * to 300 gives 30 and is passed on. Kind 1 clears the recorded point. Expanded: type 9
     * animation states restore, save or set the zoom, type 8 pans, and the container is relaid out
     * after each message.
     */
    @Override
    public boolean onInput(InputMessage evt)
    {
    	// Don't even bother processing input if lists are empty.
    	if (getHook().size() == 0)
    		return false;
        boolean processed = true;
    	if (!pageLayout.isExpanded()) {
    		// Layout is a normal behavior
	        if (evt.what == prevDirection)
	        {
	            handleFling(evt);
	        }
	        else if (evt.what == nextDirection)
	        {
	        	handleFling(evt);
	        } else if (evt.what == 8) {
	        	GestureEvent ge = (GestureEvent) evt.obj;
	        	if (ge.kind == 1) {
		        	dragStartY = -1;
		        	processed = false;
	        	} else {
	        		float endY;
	        		if (orientation == Orientation.VERTICAL)
	        			endY = ge.secondEvent.getY();
	        		else
	        			endY = ge.secondEvent.getX();
	        		float delta;
		            if (dragStartY == -1) {
		        		if (orientation == Orientation.VERTICAL)
		        			delta = ge.firstEvent.getY() - endY;
		        		else
		        			delta = ge.firstEvent.getX()  - endY;
		            } else
			            delta = dragStartY - endY;
		            
		            if (delta > swipeThreshold) {
		            	dragStartY = endY;
	                    nextPage();
		            } else if (delta < -swipeThreshold) {
		            	dragStartY = endY;
	                    previousPage();
		            } else {
		            	processed = false;
		            }
	        	}
	        } else {
	        	processed = false;
	        }	        	
    	} else {
	        if (evt.what == 9) {
	        	AnimationState ev = (AnimationState) evt.obj;
	        	if (ev.isStarted()) {
	        		pageLayout.restoreScale();
	        	} else if (ev.isFinished()) {
	        		pageLayout.saveScale(); // save for later use!!!
	        	} else {
	        		pageLayout.setZoom(ev.getDuration());
	        		processed = false;
	        	}
	        } else if (evt.what == 8) {
	        	GestureEvent ge = (GestureEvent) evt.obj;
	        	pageLayout.panBy( (int)ge.distanceX, (int)ge.distanceY);
	        	processed = false;
	        } else {
	        	processed = false;
	        }
	        getContainer().relayout();
    	}
    	return processed;
    }
    @Override
    public void onCreate() {
    	updatePages();
    }
    @Override
    public void onDestroy() {
    	// The preload thread ends once any queued preload has run.
    	loader.shutdown();
    	super.onDestroy();
    }
    @Override
    public void onItemLongClick(int dataPos, Visual v, String name) {
        if (listenerRef != null) {
            DataListener listener = (DataListener) listenerRef.get();
            if (listener != null)
                listener.onItemLongClicked(dataPos, getHook(), name);
        }        
    }
	public void setSelectedLayout(NodeList selectedLayout) {
		this.selectedLayout = selectedLayout;
	}
	/**
	 * Returns false when it had to collapse an expanded layout, resetting it and naming the root
	 * LAYOUT again, and true when nothing was expanded.
	 */
	public boolean tryReset() {
		// Close out currently-expanding layouts
		if (pageLayout.isExpanded()) {
            getContainer().getRoot().setName("LAYOUT");
			pageLayout.reset();
            getContainer().relayout();
            return false;
		} else {
			return true;
		}
	}
	/**
	 * Called by the polling handler during a fling: each call moves one page and uses one step, so
	 * settleCount 2 gives two moves, the first returning true and the second false. A pending
	 * previous-direction message moves forward and a next-direction one moves back.
	 */
	@Override
	public boolean shouldRepeat() {
		if (pendingDirection == prevDirection)
			nextPage();
	    else if (pendingDirection == nextDirection)
			previousPage();
        else
            assert(1 == 0); // invalid direction!
		settleCount--;
		if (settleCount > 0)
			return true;
		return false;
	}
	public int getCurrentPage() {
		return currentPage;
	}
    /**
     * With a window of 2..8, prefetchCount 2 and ten items the range becomes 0..9. The bounds are
     * recorded as soon as run is queued, so further passes with the same window queue nothing.
     */
    @Override
    protected void refreshChildren() {
    	if (tileKey == null || prefetchCount == 0)
    		return;
        // Prepare to preload next bounds of reach...
        int first = Math.max(0, this.firstIndex - this.prefetchCount);
        int last = Math.min( getHook().size() - 1, this.lastIndex + this.prefetchCount);
        
        if (loadedFirst != first ||
        		loadedLast != last) {
        	loader.execute(this);
        	// We immediately mark our loading slots...
        	loadedFirst = first;
        	loadedLast = last;
        }
    }
	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}
	/**
	 * Runs on the loader thread and recomputes the range from the window fields as they are now,
	 * not as they were when queued. Holding the hook's lock, it requests each non-null item's
	 * tileKey entry, releases this listener from the request at once, yields between items and
	 * stops early if the list has shrunk.
	 */
	@Override
	public void run() {
		// Mark the preloader to respect our current bounds.
    	if (tileKey == null || prefetchCount == 0)
    		return;
		DrawParams hook = getHook();
        if (hook != null) { 
            int first = Math.max(0, this.firstIndex - this.prefetchCount);
            int last = Math.min( getHook().size() - 1, this.lastIndex + this.prefetchCount);
            // The data model is locked to avoid concurrent modification
            synchronized (hook) {
                for (int index = first; index <= last; index++) {
                    if (index >= hook.size()) {
                        break;                
                    }
                    // Preload images in series...
                    DynamicTypedData slot = hook.getItem(index);
                    if (slot != null) {
                        CacheKey cacheReference = slot.get(tileKey);
                        CuiCore.getInstance().getScene().load(cacheReference, this, requestType, false ).releaseListener(this);
                    }
                    Thread.yield();
                }
            }
            loadedFirst = first;
            loadedLast = last;
        }
		
	}
    
}
