/*
 * Each input callback first checks the weak owner, dropping the reference once its referent is
 * collected, then casts it to InputWidget and forwards the call. Without an owner, key calls
 * report unhandled and touches go to the gesture and scale detectors. Back is the one key not
 * forwarded: it stops the owner and clears it. stopRendering releases the detectors under the same
 * monitor that touch handling takes, after which touches without an owner return false.
 */
package org.quarenix.cuiframework;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.lang.ref.WeakReference;

/**
 * Routes key, text and touch input to a weakly held InputWidget, falling back to gesture and scale
 * detection when none is alive.
 */
final class InputSurfaceView extends CuiSurfaceView {
    /**
     * Raw reference cast to InputWidget at each use; null whenever there is no owner.
     */
    private WeakReference owner;
    private GestureHandler gestures;
    private ScaleGestureDetector scaleDetector;

    public InputSurfaceView(Context context) {
        super(context);
        this.setFocusableInTouchMode(true);
        gestures = new GestureHandler();
        scaleDetector = new ScaleGestureDetector(CuiCore.getInstance().getContext(),
                CuiCore.getInstance().getGestureListener());
    }

    /**
     * Clearing a collected reference here means later calls take the cheap null path.
     */
    private boolean hasOwner() {
        boolean hasOwner = false;
        if (owner != null && owner.get() != null) {
            hasOwner = true;
        } else {
            owner = null;
        }
        return hasOwner;
    }

    @Override
    public void stopRendering() {
        // Same monitor as onTouchEvent, so a touch never sees a half-released handler.
        synchronized (this) {
            gestures.releaseListener();
            gestures = null;
            scaleDetector = null;
        }
        super.stopRendering();
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        // Returning true lets any view proxy input-method calls through this one.
        return true;
    }

    public Point getScreenOffset() {
        // getLocationOnScreen fills x then y of this view's top-left corner in screen pixels.
        int[] coordinates = new int[2];
        this.getLocationOnScreen(coordinates);
        return new Point(coordinates[0], coordinates[1]);
    }

    public void dismissOwner() {
        // The widget is told to stop before the reference is dropped.
        if (hasOwner()) {
            ((InputWidget) owner.get()).onStop();
            owner = null;
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports a text editor by delegating to the target's onCheckIsTextEditor.
        return hasOwner() ? ((InputWidget) owner.get()).onCheckIsTextEditor() : false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        // Null tells the input method there is no connection to open.
        return hasOwner() ? ((InputWidget) owner.get()).createInputConnection(info) : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (hasOwner()) {
            // Back is consumed rather than forwarded: it ends the owner's input session.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((InputWidget) owner.get()).onStop();
                owner = null;
                return true;
            } else {
                return ((InputWidget) owner.get()).onKeyDown(keyCode, event);
            }
        }
        // False leaves the key to the default handling.
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return hasOwner() ? ((InputWidget) owner.get()).onKeyMultiple(keyCode, repeatCount, event) : false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return hasOwner() ? ((InputWidget) owner.get()).onKeyUp(keyCode, event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch is reported handled whatever the widget returns.
        if (hasOwner()) {
            ((InputWidget) owner.get()).onTouchEvent(event);
        } else {
            synchronized (this) {
                // Both are null after stopRendering, so the touch is declined.
                if (gestures == null || scaleDetector == null) {
                    return false;
                }
                gestures.onTouchEvent(event);
                // Every event reaches both detectors, so a pinch also feeds the gesture handler.
                this.scaleDetector.onTouchEvent(event);
                return true;
            }
        }

        return true;
    }
}
