/*
 * Keeps a requested layout and visibility and turns changes into PropertyAnimator transitions.
 * Setters only record the request, mark the controller dirty and set CuiCore.reloadRequested.
 * advance then picks a grid target (1 to show, 2 to hide, an order entry, or 0) and applies the
 * stored layout as the end of the animation. tick moves a finished hide to HIDDEN and steps
 * through the order array as each animation ends, telling the ChangeListener, while fillLayout
 * samples the animator for drawing.
 */
package org.quarenix.cuiframework;

final class VisibilityController implements Source {
    /**
     * advance moves HIDDEN or HIDING to VISIBLE and VISIBLE to HIDING; only tick reaches HIDDEN.
     */
    private Visibility state = Visibility.HIDDEN;
    private final LayoutState layout = new LayoutState();
    private boolean wantVisible = false;
    public boolean refreshPending = true;
    /**
     * Copy of layout.order taken when the layout is applied, so an order change shows only after
     * advance.
     */
    private int layer = 0;
    private boolean dirty = false;
    private final Object lock = new Object();
    private final PropertyAnimator animator = new PropertyAnimator(this);
    /**
     * Position in order of the next step; -1 means no stepping.
     */
    private int index = -1;
    private int[] order;
    private final ChangeListener listener;

    public VisibilityController(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears -1 only when stepping was active, so repeated resets notify once.
     */
    private void resetIndex() {
        synchronized (lock) {
            if (this.index != -1)
                listener.onIndexChanged(-1);
            index = -1;
        }
    }

    @Override
    public LayoutState getSource() {
        return layout;
    }

    public void advance(long milliseconds) {
        synchronized (lock) {
            boolean layoutChanged = false;
            if (dirty) {
                synchronized (animator) {
                    if(state != Visibility.VISIBLE && wantVisible) {
                        // Showing during a hide samples the hide animation now, so the element
                        // turns back from where it is.
                        animator.transitionTo(1, state == Visibility.HIDING, milliseconds);
                        state = Visibility.VISIBLE;
                        // Becoming visible cancels any pending order steps.
                        resetIndex();
                    } else if(state == Visibility.VISIBLE && !wantVisible) {
                        state = Visibility.HIDING;
                        animator.transitionTo(2, false, milliseconds);
                        resetIndex();
                        // Forces the layout onto the hide tracks although the state is no longer
                        // VISIBLE.
                        layoutChanged = true;
                    } else if(state == Visibility.VISIBLE) {
                        // The order entry chosen here is used as the grid target row.
                        if(this.index > -1) {
                            animator.transitionTo(order[this.index], false, milliseconds);
                        } else {
                            animator.transitionTo(0, false, milliseconds);
                            resetIndex();
                        }
                    }

                    // While hidden, a changed layout is only stored; it is applied on the next
                    // show.
                    if(state == Visibility.VISIBLE || layoutChanged) {
                        this.animator.applyState(layout);
                        this.layer = this.layout.order;
                    }

                    refreshPending = true;
                }

                dirty = false;
            }
        }
    }

    /**
     * Each sample locks the animator on its own; results at one time come from the per-track
     * cache.
     */
    public void fillLayout(long milliseconds, LayoutState state) {
        animator.fillPosition(milliseconds, state.position);
        animator.fillRotation(milliseconds, state.rotation);
        state.weight = animator.sample(milliseconds);
        animator.fillSize(milliseconds, state.size);
        state.order = this.layer;
    }

    public void setLayout(LayoutState state) {
        // Only a real difference marks dirty, so resending the same layout does not restart the
        // animation.
        if(layout.position.x != state.position.x ||
                layout.position.y != state.position.y ||
                layout.position.depth != state.position.depth ||
                layout.size.height != state.size.height ||
                layout.size.width != state.size.width ||
                layout.rotation.x != state.rotation.x ||
                layout.rotation.y != state.rotation.y ||
                layout.rotation.z != state.rotation.z ||
                layout.weight != state.weight ||
                layout.order != state.order) {

            dirty = true;
            CuiCore.reloadRequested = true;

            layout.position.x = state.position.x;
            layout.position.y = state.position.y;
            layout.position.depth = state.position.depth;

            layout.size.width = state.size.width;
            layout.size.height = state.size.height;

            layout.rotation.x = state.rotation.x;
            layout.rotation.y = state.rotation.y;
            layout.rotation.z = state.rotation.z;

            layout.weight = state.weight;
            layout.order = state.order;

            // A new layout cancels order stepping.
            this.resetIndex();
        }

    }

    public void setTrack(VertexBatch batch, int targetIndex, int trackIndex) {
        // The animator call comes first, so the grid is updated even when already dirty.
        dirty = animator.setTrack(batch, targetIndex, trackIndex) || dirty;
        if(dirty) {
            CuiCore.reloadRequested = true;
        }
    }

    public void setVisible(boolean visible) {
        synchronized (lock) {
            // Once set, dirty stays true until advance consumes it.
            dirty = wantVisible != visible || dirty;
            wantVisible = visible;
            if(dirty) {
                CuiCore.reloadRequested = true;
            }
        }
    }

    /**
     * Starts stepping at the first entry; tick walks the array as each animation ends. An empty
     * order has no step to take.
     */
    public void setOrder(int[] order) {
        synchronized (lock) {
            this.index = (order.length > 0) ? 0 : -1;
            this.order = order;
            this.dirty = true;
            CuiCore.reloadRequested = true;
        }
    }

    /**
     * Returns to defaults (weight 1000, everything else zero, hidden) and clears every track.
     */
    public void reset() {
        this.state = Visibility.HIDDEN;
        this.layout.order = 0;
        this.layout.weight = 1000;
        this.layout.position.x = 0;
        this.layout.position.y = 0;
        this.layout.position.depth = 0.0f;
        this.layout.rotation.x = 0;
        this.layout.rotation.y = 0;
        this.layout.rotation.z = 0;
        this.layout.size.width = 0;
        this.layout.size.height = 0;
        this.wantVisible = false;
        this.refreshPending = true;
        this.layer = 0;
        this.dirty = false;
        this.animator.clearTracks();
        this.index = -1;
        this.order = null;
    }

    // Returns true once the controller is hidden.
    public boolean tick() {
        // HIDDEN reports true straight away.
        boolean hidden = true;
        // isAnimating turns false only after a sample past the end, so the hide completes on a
        // tick after the last drawn frame.
        if(state == Visibility.HIDING && !animator.isAnimating()) {
            state = Visibility.HIDDEN;
            refreshPending = true;
        } else if(state != Visibility.HIDDEN) {
            synchronized (lock) {
                // With order {3, 4}: target 3 ends, the listener gets 3 and index becomes 1;
                // target 4 ends, the listener gets 4 and index drops to -1, so the next advance
                // returns to target 0.
                if (index > -1 && !animator.isAnimating()) {
                    listener.onIndexChanged(order[index]);
                    index++;
                    dirty = true;
                    CuiCore.reloadRequested = true;
                    if (index >= order.length)
                        index = -1;
                }
                // VISIBLE and still-animating HIDING both report not hidden.
                hidden = false;
            }
        }
        return hidden;
    }

    public boolean isChanging() {
        // True while a refresh is pending (cleared by Visual.updateTree after each drawn
        // frame) or the animator still runs; updateTree returns it so the render loop keeps drawing.
        return refreshPending || animator.isAnimating();
    }

    public boolean isHidden() {
        return state == Visibility.HIDDEN;
    }
}
