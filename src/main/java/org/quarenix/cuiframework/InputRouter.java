/*
 * Routes pointer messages to the Visual under the point. It owns a RootVisual as its container.
 * onInput shifts the message point by the screen offset, hit-tests the root tree, and keeps the
 * visual hit by a kind-5 message in a weak reference. A later kind-4 message is then forwarded to
 * that same visual, or else reported to the earlier visual's root widget as InputMessage(6).
 * initialize sizes the root when the viewport is known and registers for gestures under key 1000,
 * and scheduleUpdate unregisters again.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.cache2.CacheKey;

public class InputRouter extends Widget {
    private boolean active;
    /**
     * The visual hit by the last kind-5 message, held weakly. Every kind-4 message clears it.
     */
    private WeakReference hoveredVisual;
    private boolean pending;
    private RootVisual root;
    /**
     * Handed to the renderer in initialize.
     */
    private float fogDensity;

    protected InputRouter() {
        super(1);
        this.active = true;
        this.pending = false;
        this.fogDensity = 0.0f;
        // Starts as an empty reference rather than null, so onInput can call get() before any
        // kind-5 message.
        this.hoveredVisual = new WeakReference(null);
        this.root = new RootVisual();
        // The root becomes this widget's container, which is what restart destroys.
        this.setContainer(this.root);
    }

    public void setData(final CacheKey cacheKey) {
        // Binds the key to the root's overlay sprite, creating the overlay on the first call.
        this.root.attachListener(cacheKey);
    }

    @Override
    public boolean onInput(final InputMessage message) {
        boolean forward = true;
        final int what = message.what;
        // Only kinds 4, 5 and 7 are handled. Any other kind trips the assertion when assertions
        // are on, and is otherwise ignored.
        if (what != 4 && what != 5 && what != 7) {
            assert false;
        }
        else {
            final Object obj = message.obj;
            if (obj instanceof NamedRef) {
                // Hit-testing runs in root-local coordinates: a new Point minus the screen offset.
                // For example (120, 80) with offset (20, 30) is tested at (100, 50).
                final Point point = new Point(((NamedRef) obj).point);
                final Point offset = CuiCore.getInstance().getActivityHelper().getScreenOffset();
                point.x -= offset.x;
                point.y -= offset.y;
                point.depth -= offset.depth;
                final Visual hitTest = this.root.hitTest(point);
                final Visual visual = (Visual) this.hoveredVisual.get();
                if (what == 4) {
                    // A recorded visual that is no longer under the point gets InputMessage(6)
                    // through its root widget, and nothing is forwarded.
                    if (visual != null && (hitTest == null || hitTest != visual)) {
                        if (visual.getRoot() != null) {
                            visual.getRoot().onInput(new InputMessage(6));
                            forward = false;
                        }
                        else {
                            forward = false;
                        }
                    }
                    else if (hitTest != null && visual != null && hitTest == visual) {
                        forward = true;
                    }
                    else {
                        forward = false;
                    }
                    this.hoveredVisual = new WeakReference(null);
                }
                else if (what == 5 && hitTest != null) {
                    assert visual == null;
                    this.hoveredVisual = new WeakReference(hitTest);
                }
                else if (what == 7 && hitTest != null) {
                    assert visual == null;
                }
                else {
                    // Kinds 5 and 7 with no hit forward nothing.
                    forward = false;
                }
                if (forward) {
                    if (hitTest != null) {
                        // The forwarded message carries the local point and the hit visual's id.
                        // It goes to the widget that owns that visual.
                        final InputMessage forwarded = new InputMessage(what, new NamedRef(point, hitTest.visualId));
                        hitTest.getRoot().onInput(forwarded);
                    }
                    else {
                        assert false;
                    }
                }
            }
            else {
                assert false;
            }
        }
        // Returns false in every case, whether or not the message was forwarded.
        return false;
    }

    @Override
    public void onCreate() {
        // Sets the root running and animating with continuous rendering, so the draw loop resumes.
        this.root.propagateActive(true);
    }

    Renderer getRoot() {
        return this.root;
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public void onDestroy() {
        this.root = null;
        this.hoveredVisual = null;
    }

    void initialize() {
        // Sizes the root at once only when the renderer already has the viewport size.
        if (CuiCore.renderer.viewportReady) {
            this.root.onSurfaceChanged(CuiCore.renderer.viewWidth, CuiCore.renderer.viewHeight);
        }
        this.pending = true;
        // Registers this widget for taps, which the gesture dispatcher sends to key 1000.
        CuiCore.getInstance().getGestureListener().registerListener(this, 1000);
        CuiCore.renderer.setFogDensity(this.fogDensity);
    }

    @Override
    public void onResume() {
        this.root.propagateActive(true);
    }

    void scheduleUpdate() {
        this.pending = true;
        // Stops tap delivery to this widget; initialize registers it again.
        CuiCore.getInstance().getGestureListener().unregisterAll(this);
    }

    public void restart() {
        // Tears down the container Visual immediately through destroyNow.
        this.getContainer().destroyNow();
    }
}
