package org.quarenix.cuiframework;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Gesture detector that also tells the gesture listener when a touch ends */
class GestureHandler extends GestureDetector {
    private GestureDispatcher listener;

    GestureHandler() {
        // Requires CuiCore initialized and its activity still reachable.
        super(CuiCore.getInstance().getContext(), CuiCore.getInstance().getGestureListener());
        this.listener = CuiCore.getInstance().getGestureListener();
    }

    public void releaseListener() {
        this.listener = null;
    }

    /** Handled here to dispatch an event (scroll gestures end) */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	/* When the finger is lifted or the gesture is cancelled, end the scroll */
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Throws after releaseListener; call that only once touches stop.
            this.listener.endScroll();
        }
        // Scroll end is signalled before the base detector sees the up or cancel event.
        return super.onTouchEvent(event);
    }

}
