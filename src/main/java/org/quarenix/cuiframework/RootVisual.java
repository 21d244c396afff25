/*
 * Root of the Visual tree; it also implements the Renderer surface and draw callbacks.
 * onSurfaceChanged records the viewport and lays out the tree at that size. It also gives an
 * optional overlay sprite a scaled frame, shifted by offsetX and offsetY. onDrawFrame runs
 * updateTree over the tree each frame, then flushes the work queue, and stops running once no
 * frame changes. propagateActive, which child nodes reach by bubbling up, starts the loop again.
 * After onDestroy, the destroyed flag turns surface creation, resizing and drawing into no-ops.
 */
package org.quarenix.cuiframework;

import android.os.SystemClock;

import org.quarenix.cuiframework.cache2.CacheKey;

/**
 * Top-level {@link Visual} for the GL surface.
 */
public class RootVisual extends Visual implements Renderer {
    /**
     * Fraction of the viewport width by which the overlay is shifted left; for example 0.25 on a
     * view 800 wide gives x = -200. offsetY does the same vertically.
     */
    private float offsetX;
    private float offsetY;
    private OverlaySprite overlay;
    /**
     * Count of consecutive frames with no change and no animation; any busy frame resets it to 0.
     */
    private int idleFrames;
    private final Size viewport = new Size();
    private final Point origin = new Point(0, 0);
    /**
     * Frame given to the overlay, scaled by scaleX and scaleY and shifted by the offsets.
     */
    private final LayoutState frame = new LayoutState();
    /**
     * Unscaled frame the size of the viewport, used for the root's own layout.
     */
    private final LayoutState frameBase = new LayoutState();
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Colour the screen is cleared to. It follows setColour, so the constructor already turns it
     * black.
     */
    private Vec3 background = new Vec3(new float[] { 1.0f, 1.0f, 1.0f });
    /**
     * Set by propagateActive so that the next drawn frame counts as busy even if nothing changed.
     */
    private boolean animating;
    private boolean destroyed;
    /**
     * Whether onDrawFrame does any work; it is cleared after the idle frames and set again by
     * propagateActive.
     */
    private boolean running;

    public RootVisual() {
        super(-2);
        setColour(new Vec3(0.0f, 0.0f, 0.0f));
        // A non-zero alpha registers the root with the work queue once.
        setAlpha(1.0f);
    }

    // ---- Surface + layout --------------------------------------------------

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        if (!destroyed) {
            // Enabled through the tree, so relayout() on any descendant can reach this root.
            setRelayoutEnabled(true);
            viewport.width = width;
            viewport.height = height;
            CuiCore.renderer.onSurfaceChanged(width, height, 1.0f, 100.0f);
            // The overlay frame is the viewport times the scale factors, truncated to int. With
            // the default factors of 1.0, a 1080x1920 view stays 1080x1920.
            frame.size.width = (int) (width * scaleX);
            frame.size.height = (int) (height * scaleY);
            frameBase.size.width = width;
            frameBase.size.height = height;
            // Lays out the whole tree; applyFrame replaces the null argument with frameBase.
            applyFrame(null, true);
            // onDrawFrame takes this flag through consumeReloadRequest and passes it to updateTree
            // as advance.
            CuiCore.reloadRequested = true;
        }
    }

    @Override
    public void applyFrame(final LayoutState layoutState, final boolean useAnchor) {
        // Callers pass null. The root always lays itself out from frameBase, whatever state is
        // passed.
        assert layoutState == null;
        super.applyFrame(this.frameBase, useAnchor);
        if (overlay != null) {
            // For example offsetX 0.1 on a viewport 1000 wide gives position x = -100.
            frame.position.x = -(int) (offsetX * viewport.width);
            frame.position.y = -(int) (offsetY * viewport.height);
            // Passes useAnchor true, so the overlay records this frame's size for its own
            // relayout.
            overlay.applyFrame(frame, true);
        }
    }

    @Override
    public void setColour(final Vec3 colour) {
        // The background colour follows the root colour, so the screen is cleared to it.
        background.copyFrom(colour);
        super.setColour(colour);
    }

    @Override
    public synchronized void drawSelf(final GlRenderer glRenderer, final float opacity) {
        // The root clears the screen to the background colour instead of drawing a quad.
        glRenderer.clearScreen(background);
    }

    // ---- Lifecycle --------------------------------------------------

    @Override
    protected void propagateActive(final boolean continuous) {
        // Unlike Visual, nothing is passed further up. Every bubbled request ends here, turning
        // the loop back on and marking the next frame busy.
        running = true;
        animating = true;
        CuiCore.getInstance().setContinuous(continuous);
    }

    public final void attachListener(final CacheKey controller) {
        if (overlay == null) {
            // The overlay is created and inserted only once; later calls only swap its controller.
            insertChild(overlay = new OverlaySprite());
        }
        overlay.setController(controller);
    }

    @Override
    public void onSurfaceDestroyed() {
        // Turns relayout off through the tree while there is no surface; onSurfaceChanged turns it
        // back on.
        setRelayoutEnabled(false);
        CuiCore.renderer.onContextLost();
    }

    @Override
    protected void onDestroy() {
        // Set first, so the surface and draw callbacks become no-ops during and after teardown.
        destroyed = true;
        super.onDestroy();
        background = null;
        overlay = null;
        // Drops anything still queued for deferred drawing.
        CuiCore.workQueue.clearItems();
    }

    // ---- Draw loop ------------------------------------------------------

    @Override
    public void onDrawFrame() {
        if (destroyed) return;

        if (running) {
            final GlRenderer renderer = CuiCore.renderer;
            renderer.beginFrame();

            // A pending reload also makes this pass advance the state machines.
            final boolean reload = CuiCore.consumeReloadRequest();
            // The tree is walked from origin (0, 0) at viewport size with a parent opacity of 1.0.
            final boolean changed = updateTree(renderer, origin, viewport,
                    SystemClock.uptimeMillis(), reload, 1.0f);
            if (reload) {
                // Sets animating again through propagateActive, so the frame after a reload is
                // also drawn as busy.
                requestRefresh(false);
            }

            // Draws the nodes that updateTree deferred, sorted by depth.
            CuiCore.workQueue.draw(renderer);

            // After a busy frame idleFrames is 0. The first two idle frames raise it to 1 and then
            // 2, and the third consecutive idle frame stops the loop.
            if (!changed && !animating) {
                if (idleFrames < 2) {
                    idleFrames++;
                    CuiCore.getInstance().setContinuous(false);
                } else {
                    running = false;
                    getRoot().refreshChildren();
                    System.gc();
                }
            } else {
                idleFrames = 0;
                animating = false;
                CuiCore.getInstance().setContinuous(false);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // Starts the tree on each new surface. A second start runs onRestart rather than onStart.
        if (!destroyed) start();
    }
}
