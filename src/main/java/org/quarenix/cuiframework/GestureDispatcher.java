/*
 * Turns Android gesture and scale detector callbacks into InputMessage objects and hands each one
 * to the single InputHandler registered for that kind of gesture. Handlers are held through weak
 * references, so a collected handler drops out on the next lookup or unregisterAll. Flings become
 * codes 0 to 3, single tap 4, down 5, long press 7, scroll 8 and pinch 9, and the handler's
 * boolean answer goes back to the detector as the consumed flag. A scroll that a handler accepted
 * is remembered, so endScroll can send one closing scroll message.
 */
package org.quarenix.cuiframework;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// listeners are keyed by gesture type: 0 vertical fling, 1 horizontal fling, 2 scroll, 3 pinch, 1000 taps
final class GestureDispatcher implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * Integer key to a WeakReference of an InputHandler; only one handler per key, and a later
     * registration replaces the earlier one.
     */
    private final HashMap listeners = new HashMap();
    /**
     * Set only when a scroll message was consumed, and cleared by endScroll.
     */
    private boolean scrolling;

    private InputHandler getListener(int key)
    {   
        InputHandler listener=null;
        
        if (listeners.containsKey(key))
        {   
            listener = (InputHandler)((WeakReference)(listeners.get(key))).get();
            // A cleared reference means the handler was collected, so its entry is pruned here and
            // null is returned.
            if (listener == null)
            {
                listeners.remove(key);
            }
        }
        return listener;
    }

    public void endScroll()
    {
        InputHandler listener;
        GestureEvent event;
        
        if (scrolling)
        {
            // Cleared before sending, so repeated calls send the closing message at most once per
            // accepted scroll.
            scrolling = false;

            listener = getListener(2);
            if (listener != null)
            {
                event = new GestureEvent( 1 );
                listener.onInput(new InputMessage(8, event));
            }
        }
    }

    public void unregisterAll(InputHandler listener)
    {
        Iterator iter = listeners.entrySet().iterator();

         while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Iterator.remove lets entries be dropped while the map is walked; dead references are
            // purged along the way.
            if (((WeakReference)entry.getValue()).get() == listener || ((WeakReference)entry.getValue()).get() == null) {
                iter.remove();
            }
        }
    }

    public void registerListener(InputHandler listener, int key)
    {
        WeakReference ref = new WeakReference(listener);
        listeners.put(key, ref);
    }

    public void unregisterListener(InputHandler listener, int key)
    {
        WeakReference ref =  (WeakReference)(listeners.get(key));
        
        // Removes the entry only if the key still holds this handler, so a handler registered
        // later under the same key is kept.
        if (ref != null && ref.get() == listener )
        {
            listeners.remove(key);
        }
    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY)
    { 
        boolean isConsumed=false;
        FloatValue fV;
        
        // From here on only speed is used and direction comes from positions. A fling counts when
        // the finger travels over 120 pixels and the speed exceeds 200 on that axis, e.g. Y from
        // 500 to 350 at velocity -300 sends code 0 carrying 300.
        velocityY = Math.abs(velocityY);
        velocityX = Math.abs(velocityX);
        if(firstEvent.getY() - secondEvent.getY() > 120.0f && velocityY > 200.0f){
            InputHandler listener = getListener(0);
            if (listener != null)
            {
                fV=new FloatValue(velocityY);
                isConsumed = listener.onInput(new InputMessage(0, fV));
            }
            // Bottom to top
        }  else if(secondEvent.getY() - firstEvent.getY() > 120.0f && velocityY > 200.0f){
            // Reached when the second point lies over 120 pixels below the first; sent as code 1
            // to the same vertical handler.
            InputHandler listener = getListener(0);
            if (listener != null)
            {
                fV=new FloatValue(velocityY);
                isConsumed = listener.onInput(new InputMessage(1, fV));
            }
        }

        // Checked independently of the vertical test: code 2 when moving left, 3 when moving
        // right. If both axes qualify, the horizontal handler's answer replaces the vertical one
        // as the return value.
        if(firstEvent.getX() - secondEvent.getX() > 120.0f &&  velocityX > 200.0f){
            InputHandler listener = getListener(1);
            if (listener != null)
            {
                fV=new FloatValue(velocityX);
                isConsumed = listener.onInput(new InputMessage(2, fV));
            }
        }  else if(secondEvent.getX() - firstEvent.getX() > 120.0f && velocityX > 200.0f){
            InputHandler listener = getListener(1);
            if (listener != null)
            {
                fV=new FloatValue(velocityX);
                isConsumed = listener.onInput(new InputMessage(3, fV));
            }
        }

        return isConsumed;
    } 

    @Override
    public boolean onDown(MotionEvent event)
    { 
        Point down;
        NamedRef nr;
        boolean consumed=false;

        // Down, long press and single tap all go to the same handler and differ only in their
        // message code.
        InputHandler listener = getListener(1000);
        if (listener != null)
        {
            // Coordinates are truncated to whole pixels.
            down=new Point((int)event.getX(), (int)event.getY());
            nr=new NamedRef(down);
            
            consumed = listener.onInput(new InputMessage(5, nr));
            
        }
        
        return consumed; 
    } 
    
    @Override
    public void onLongPress(MotionEvent e) {
        Point down;
        NamedRef nr;

        InputHandler listener = getListener(1000);
        if (listener != null)
        {
            down=new Point((int)e.getX(), (int)e.getY());
            nr=new NamedRef(down);
            listener.onInput(new InputMessage(7, nr));
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean r=false;
        AnimationState a;
        
        InputHandler listener = getListener(3);
        if (listener != null)
        {
            a = new AnimationState(detector.getScaleFactor());
            r = listener.onInput(new InputMessage(9, a));
        }
        return r;
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean r=false;
        AnimationState a;
        
        InputHandler listener = getListener(3);
        if (listener != null)
        {
            a = new AnimationState(detector.getScaleFactor());
            // Begin, update and end all send code 9, and the marks on AnimationState tell the
            // handler which phase this is. Returning false here makes the scale detector ignore
            // the rest of the gesture.
            a.markStarted();
            r = listener.onInput(new InputMessage(9, a));
        }
        return r;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        AnimationState a;
        
        InputHandler listener = getListener(3);
        if (listener != null)
        {
            a = new AnimationState(detector.getScaleFactor());
            a.markFinished();
            listener.onInput(new InputMessage(9, a));
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean r=false;
        GestureEvent ge;
        
        InputHandler listener = getListener(2);
        if (listener != null)
        {
            ge = new GestureEvent(e1, e2, distanceX, distanceY);
            r = listener.onInput( new InputMessage( 8, ge ) );
            // Only a consumed scroll arms endScroll.
            if (r)
            {
                scrolling = true;
            }
        }
        return r;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        boolean consumed=false;

        InputHandler listener = getListener(1000);
        if (listener != null)
        {
            Point point=new Point((int)e.getX(), (int)e.getY());
            NamedRef nr=new NamedRef(point);

            consumed = listener.onInput(new InputMessage(4, nr));

        }

        return consumed;
    }


}
