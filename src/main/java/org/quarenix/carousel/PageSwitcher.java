/*
 * Shows one child widget at a time: each added child is wrapped in its own pooled frame visual,
 * and currentPage names the frame that a ModelUpdater targets. A move first changes currentPage,
 * then reports transitions for the incoming and outgoing frames through getListener(), retargets
 * the ModelUpdater and relays out. setPage must give currentPage a valid child index before
 * refreshState or slidePage run, since both look that child up directly.
 */
package org.quarenix.carousel;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.CuiCore;
import org.quarenix.cuiframework.InputMessage;
import org.quarenix.cuiframework.NodeList;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Visual;
import org.quarenix.cuiframework.Widget;
import org.quarenix.drift.DriftLayout;

public class PageSwitcher extends Widget {

	boolean initialized;
    int currentPage = -1;
    private boolean keysEnabled = false;
    private WeakReference listenerRef;
    final ModelUpdater state = new ModelUpdater();
    /**
     * Reused two-slot buffer handed to every onTransition call and overwritten before each one.
     */
    private int pageIndices[] = new int[2];
    final int nextKey, prevKey;
    public PageSwitcher(Widget parent, int dir) {
        super(parent);
        subscribe(1);
        // nextKey and prevKey are message types compared against InputMessage.type in onInput; a
        // non-zero dir maps next to 0 and prev to 1, zero maps next to 2 and prev to 3.
        nextKey = dir != 0 ? 0 : 2;
        prevKey = dir == 0 ? 3 : 1;
        NodeList l = new NodeList(state);
        getContainer().attachTo(l);
    }
    
	/**
	 * Relies on currentPage already holding the new page: moving next from 2 to 3 sends code 0 for
	 * page 3's frame and 3 for page 2's with indices {3, 2}; moving back from 3 to 2 sends 1 for
	 * page 2 and 2 for page 3 with {2, 3}.
	 */
	private final void slidePage(boolean next) {
		Visual f1 = getChild(currentPage).getContainer().getParentVisual();		
		pageIndices[0] = currentPage;
		if (next) {
			pageIndices[1] = currentPage - 1; // in-screen-position of page that'll be at the current-position
		    Visual f2 = getChild(currentPage - 1).getContainer().getParentVisual();
		    getListener().onTransition(0, f1, pageIndices);
	        getListener().onTransition(3, f2, pageIndices);	        
		} else {
			pageIndices[1] = currentPage + 1; // in-screen-position of page that'll be at the current-position
			Visual f2 = getChild(currentPage + 1).getContainer().getParentVisual();
	        getListener().onTransition(1, f1, pageIndices);
	        getListener().onTransition(2, f2, pageIndices);	        
		}

	}
	private void refreshState() {
        Visual c = getChild(currentPage).getContainer().getParentVisual();
        state.setTarget( c );

	}
	/**
	 * pageNum is not range-checked; refreshState looks up getChild(pageNum), so it must be an
	 * existing child index. Any listener hears the selection before the ModelUpdater is retargeted
	 * and onCreate runs.
	 */
	public void setPage(int pageNum) {
		initialized = true;
		currentPage = pageNum;
		if (listenerRef != null)
			((PageListener) listenerRef.get()).onPageSelected(currentPage);

		refreshState();
		onCreate();
	}
    @Override
    public void dropUnplaced(Visual vis) {
        vis.detach(); // our container should only contain frames.
    }
    @Override
    protected void addChildToContainer(Widget parent, Visual vis) {
        Visual c = CuiCore.getInstance().getObjectPool().obtain(-1);
        getContainer().addChild(c);
        // Page Creation transition:
        pageIndices[0] = childCount();
        pageIndices[1] = -1;
        getListener().onTransition(10000, c, pageIndices);
        
        NodeList frameLayout = new NodeList( new DriftLayout());
        c.attachTo(frameLayout);
        frameLayout.addNode(new SceneNode(vis));   
        addChildInto(parent, vis, c);
        
        
    }
    /**
     * oldPos stays -1 when the move would leave 0..childCount() - 1, for example next with five
     * pages while at page 4, and then no transition, relayout or listener call happens.
     */
    public final void movePage(boolean next) {
        // ensure we can swipe in that direction!
        int oldPos = -1;
        if (next) {
            if (currentPage < childCount() - 1)
                oldPos = currentPage++;
        } else {
            if (currentPage > 0)
                oldPos = currentPage--;
        }
        
        if (oldPos != -1) {
            slidePage(next);
            refreshState();
            getContainer().relayout();            
            if (listenerRef != null)
            	((PageListener) listenerRef.get()).onPageSelected(currentPage);
        }
    }
	/**
	 * Only when keysEnabled is true does a message whose what equals prevKey or nextKey move one
	 * page and get consumed; every other message returns false.
	 */
	@Override
	public boolean onInput(InputMessage q) {
        if (keysEnabled)
        {
            if (q.what == prevKey) { // We need to go one page *left*
                movePage(false);
                return true;
            }
            else if (q.what == nextKey) {
                movePage(true);            
                return true;
            }                
            else {
                return false;                
            }
        } else {
            return false;
        }
	}
    public final int getCurrentPage() {
        return this.currentPage;        
    }
}
