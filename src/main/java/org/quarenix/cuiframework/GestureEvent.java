package org.quarenix.cuiframework;

import android.view.MotionEvent;

/**
 * Indicates a touch event required to be processed
 *
 */
public final class GestureEvent {
	
	/** kind of the event; 0 for touch events */
	public final int kind;
	
	/** 
	 * Touch event data
	 * <p>see {@link android.view.GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)}
	 */
	public final MotionEvent firstEvent;
	
	/** 
	 * Touch event data
	 * <p>see {@link android.view.GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)}
	 */
	public final MotionEvent secondEvent;
	
	/** 
	 * Touch event data
	 * <p>see {@link android.view.GestureDetector.OnGestureListener#onScroll(MotionEvent, MotionEvent, float, float)}
	 */
	public final float distanceX;
	
	/** 
	 * Touch event data
	 * <p>see {@link android.view.GestureDetector.OnGestureListener#onScroll(MotionEvent, MotionEvent, float, float)}
	 */
	public final float distanceY;
	
	/**
	 * Constructor for a touch event
	 * 
	 * <p>see {@link android.view.GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent, float, float)}
	 * 
	 * @param e1 passed by assignment to {@link #firstEvent}
	 * @param e2 passed by assignment to {@link #secondEvent}
	 * @param distanceX passed by assignment to {@link #distanceX}
	 * @param distanceY passed by assignment to {@link #distanceY}
	 */
	public GestureEvent(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Touch events always carry kind 0, so action codes passed to the other constructor should
		// avoid 0 to stay distinguishable.
		this.kind = 0;
		this.firstEvent = e1;
		this.secondEvent = e2;
		this.distanceX = distanceX;
		this.distanceY = distanceY;
	}
	
	/**
	 * Constructor for an action that carries no touch data
	 * 
	 * @param action the kind of the event
	 */
	public GestureEvent(int action) {
		this.kind = action;
		// Action events carry no touch data; readers must check kind before dereferencing the
		// motion events.
		this.firstEvent = null;
		this.secondEvent = null;
		this.distanceX = 0;
		this.distanceY = 0;
	}
}
