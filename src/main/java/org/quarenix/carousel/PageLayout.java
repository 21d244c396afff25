/*
 * Abstract layout visitor that a pager hands its page nodes to and also queries for settings:
 * pages kept before and after the current one, extra pages to prefetch, the step per move, the
 * swipe distance and a tint rotation. The zoom, pan and scale hooks do nothing unless a subclass
 * overrides them.
 */
package org.quarenix.carousel;

import org.quarenix.cuiframework.LayoutVisitor;
import org.quarenix.cuiframework.Rotation;

/**
 * Layout engine that paints tiles according to what is 
 * currently visible.
 */
public abstract class PageLayout extends LayoutVisitor {
	
    public void setZoom(float zoom) {};
    public abstract void setViewport(int startFrame, int firstVisibleIndex);
	public abstract boolean isExpanded();
    public void panBy(int xVec, int yVec) {};
	public abstract boolean toggleExpanded();
	public abstract int getPagesBefore();
	public abstract int getPagesAfter();
	public abstract int getPrefetchCount();
	public abstract void reset();
    public void saveScale() {}
    public void restoreScale() {}
    /**
     * Pages linearly along x-axis
     */
	public boolean isSwipeable() {
		return false;		
	}

    private static final Rotation defaultTint = new Rotation();
    public Rotation getTint() {
    	return defaultTint;
    }
    public int getStepSize() {
    	return 1;
    }
    public int getSwipeThreshold() {
    	return 60;
    }
}
