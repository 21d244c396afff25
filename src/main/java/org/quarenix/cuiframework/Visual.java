/*
 * Node of a tree of renderables, driven once per frame. Children live in a SceneManager created on
 * demand and point back through a weak parentRef. The top node is owned by a Widget, which getRoot
 * climbs to. applyFrame hands layout to a VisibilityController. Each frame, updateTree asks that
 * controller for the current frame and draws directly or defers to the work queue. It then records
 * bounds and the matrix for hit-testing and deferred drawing, and recurses. destroyNow releases
 * renderer and queue registrations, the widget, the controller listener and the slot in the
 * parent. reset restores defaults so the pool can reuse the instance.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

import org.quarenix.cuiframework.cache2.CacheKey;
import org.quarenix.cuiframework.cache2.Listener;

/**
 * Base renderable node in the CUI framework.
 *
 * <p>Each {@code Visual} owns an optional child {@link SceneManager},
 * a {@link CacheKey} data binding, a {@link VisibilityController}
 * state machine, and a {@link Widget} parent.</p>
 */
public class Visual extends Animatable implements Listener, ChangeListener, RootProvider {
    /**
     * Shared binder returned by getBinder unless a subclass overrides it.
     */
    private static final VisualBinder DEFAULT_BINDER = new VisualBinder();
    /**
     * Gate for relayout, pushed down to all children by setRelayoutEnabled.
     */
    private boolean relayoutEnabled;
    /**
     * Whether this node holds a work-queue registration. setAlpha or start takes it, and
     * destroyNow releases it once.
     */
    private boolean registered;
    private SceneManager children;
    private CacheKey controller;
    /**
     * Widget that owns this node as its container. setParent sets it once and rejects a second
     * call.
     */
    private Widget parentContainer;
    /**
     * Weak link to the parent Visual; null for a root.
     */
    private WeakReference parentRef;
    /**
     * When true, start registers with the work queue, and updateTree always defers drawing.
     */
    public boolean animated;
    /**
     * True until applyFrame runs while ALIVE. markUnplaced sets it again, and dropIfUnplaced acts
     * on it.
     */
    private boolean unplaced;
    /**
     * When true, drawWithTransform applies the renderer's scissor after drawSelf.
     */
    private boolean hasDrawHook;
    private boolean started;
    private LifeState lifeState;
    /**
     * Whether the last applyFrame was anchored. If so, relayout re-renders children at anchorSize
     * instead of deferring to the parent; -1 means no size was recorded.
     */
    private boolean useAnchor;
    private final Size anchorSize;
    private TapMode tapMode;
    /**
     * Renderer handle returned by cacheColors in start. It is passed to bindColors and
     * replaceColors and nulled on destroy.
     */
    protected BufferEntry updateHandle;
    private Vec3 colour;
    /**
     * Combined opacity from the last drawn updateTree, used later by drawDeferred.
     */
    protected float opacity;
    /**
     * Own alpha. With children, 0 means only the children draw; a fraction between 0 and 1 forces
     * deferred drawing.
     */
    protected float alpha;
    /**
     * Absolute rectangle of the last drawn frame. It is the TAP_2D hit area and the origin for
     * deferred drawing.
     */
    private final Rect hitTester;
    /**
     * Copy of the last drawn frame, read by drawDeferred after currentFrame has moved on.
     */
    private final LayoutState bounds;
    /**
     * 4x4 model-view matrix read after a deferred or TAP_3D frame. drawDeferred loads it, and
     * TAP_3D hit tests check against it.
     */
    private final float[] matrix;
    /**
     * Set by destroyNow so that a queued deferred draw is skipped.
     */
    private boolean removed;
    public final int layer;
    private boolean visible;
    private final Point tmpPoint;
    /**
     * Lock shared with the SceneManager created in ensureChildren.
     */
    private final Object lock;
    public String visualId;
    private final VisibilityController stateMachine;
    /**
     * Scratch frame that the state machine fills on each updateTree.
     */
    private final LayoutState currentFrame;

    /**
     * Reached only through create(); the layer is -1.
     */
    private Visual() {
        this.animated = false;
        this.unplaced = true;
        this.started = false;
        this.lifeState = LifeState.ALIVE;
        this.useAnchor = false;
        this.anchorSize = new Size(-1, -1);
        this.tapMode = TapMode.TAP_OFF;
        this.stateMachine = new VisibilityController(this);
        this.colour = new Vec3();
        this.alpha = 0.0f;
        this.hitTester = new Rect();
        this.bounds = new LayoutState();
        this.matrix = new float[16];
        this.currentFrame = new LayoutState();
        this.tmpPoint = new Point(0, 0);
        this.lock = new Object();
        this.visible = false;
        this.layer = -1;
    }

    protected Visual(final int layer) {
        this.animated = false;
        this.unplaced = true;
        this.started = false;
        this.lifeState = LifeState.ALIVE;
        this.useAnchor = false;
        this.anchorSize = new Size(-1, -1);
        this.tapMode = TapMode.TAP_OFF;
        this.stateMachine = new VisibilityController(this);
        this.colour = new Vec3();
        this.alpha = 0.0f;
        this.hitTester = new Rect();
        this.bounds = new LayoutState();
        this.matrix = new float[16];
        this.currentFrame = new LayoutState();
        this.tmpPoint = new Point(0, 0);
        this.lock = new Object();
        this.visible = false;
        this.layer = layer;
    }

    /**
     * Adds the child to the scene manager and links it back weakly. If this node is already
     * started, the child is started at once.
     */
    private void attachChild(final Visual visual, final boolean onTop) {
        this.ensureChildren();
        this.children.addLayer(visual, onTop);
        visual.setParentRef(this);
        if (this.started) {
            visual.start();
        }
    }

    private final void ensureChildren() {
        if (this.children == null) {
            this.children = new SceneManager(this, this.lock);
        }
    }

    private final void updateVisibility(final boolean visible) {
        this.stateMachine.setVisible(visible);
        this.setVisible(visible);
    }

    static Visual create() {
        return new Visual();
    }

    /**
     * Searches children only when this node has no widget or belongs to the given widget. It
     * expects children to exist, as it does not create the scene manager.
     */
    public final Visual findChild(final String name, final Widget widget) {
        final Visual sprite;
        if (this.parentContainer == null || this.parentContainer == widget) {
            sprite = this.children.findSprite(name);
        }
        else {
            sprite = null;
        }
        return sprite;
    }

    /**
     * Children are tested first, so a child hit wins. This node matches only when no child does,
     * tapping is on, and the point passes the 2D rectangle (TAP_2D) or the renderer's matrix test
     * (TAP_3D). A hidden node and its subtree never match.
     */
    final Visual hitTest(final Point point) {
        if (this.stateMachine.isHidden()) {
            return null;
        }
        Visual result = null;
        final Visual childHit;
        if (this.children != null) {
            childHit = this.children.findLayerBy(point);
        }
        else {
            childHit = null;
        }
        if (childHit == null && this.tapMode != TapMode.TAP_OFF && ((this.tapMode == TapMode.TAP_2D)
                ? this.hitTester.contains(point) : CuiCore.renderer.containsPoint(point, this.matrix))) {
            result = this;
        }
        else {
            result = childHit;
        }
        return result;
    }

    /**
     * Hides the node and marks it DESTROYING. checkDestroy finishes the teardown once the state
     * machine's tick returns true.
     */
    public void beginDestroy() {
        this.updateVisibility(false);
        this.lifeState = LifeState.DESTROYING;
    }

    /**
     * Ignored unless ALIVE. layoutState must be non-null when useAnchor is true or children exist,
     * since its size is read.
     */
    public void applyFrame(final LayoutState layoutState, final boolean useAnchor) {
        if (this.lifeState == LifeState.ALIVE) {
            this.updateVisibility(true);
            this.unplaced = false;
            this.useAnchor = useAnchor;
            if (useAnchor) {
                this.anchorSize.width = layoutState.size.width;
                this.anchorSize.height = layoutState.size.height;
            }
            this.stateMachine.setLayout(layoutState);
            if (this.children != null) {
                this.children.render(this.tmpPoint, layoutState.size);
            }
        }
    }

    /**
     * Links the NodeList and the child scene manager both ways, creating the manager if needed;
     * attachNamed does the same under a name.
     */
    public final void attachTo(final NodeList list) {
        this.ensureChildren();
        this.children.initGroup(list);
        list.attach(this.children);
    }

    public final void attachNamed(final NodeList list, final String name) {
        this.ensureChildren();
        this.children.addGroup(list, name);
        list.attach(this.children);
    }

    @Override
    public final void addToBatch(final VertexBatch vertexBatch, final int targetIndex, final int trackIndex) {
        this.stateMachine.setTrack(vertexBatch, targetIndex, trackIndex);
    }

    public final synchronized void addChild(final Visual visual) {
        this.attachChild(visual, false);
    }

    public final synchronized void setTapMode(final TapMode tapMode) {
        // Turning tapping on also wakes the render loop through propagateActive.
        this.tapMode = tapMode;
        if (this.tapMode != TapMode.TAP_OFF) {
            this.propagateActive(false);
        }
    }

    /**
     * Moves the listener from the old key to the new one; the same key again changes nothing.
     * cacheKey must be non-null, as addListener is called on it.
     */
    public synchronized void setController(final CacheKey cacheKey) {
        if (this.controller != cacheKey) {
            if (this.controller != null) {
                this.controller.removeListener(this);
            }
            this.controller = cacheKey;
            this.controller.addListener(this);
        }
    }

    public void setColour(final Vec3 vec3) {
        // After start(), the colour goes to the renderer; before start(), a copy is kept for
        // cacheColors().
        if (this.started) {
            CuiCore.renderer.replaceColors(this, vec3, this.updateHandle);
        }
        else {
            this.colour = new Vec3(vec3);
        }
    }

    /**
     * May be set only once; a second call throws AssertionError, even with the same widget.
     */
    final void setParent(final Widget parent) {
        if (this.parentContainer != null) {
            throw new AssertionError();
        }
        this.parentContainer = parent;
    }

    /**
     * Runs for nodes queued by updateTree. It restores the saved matrix and draws with the
     * recorded origin, bounds and opacity, unless destroyNow has already run.
     */
    public final synchronized void drawDeferred(final GlRenderer glRenderer) {
        if (!this.removed) {
            glRenderer.loadModelView(this.matrix);
            this.drawWithTransform(glRenderer, this.hitTester.origin, this.bounds, this.opacity);
        }
    }

    public void drawSelf(final GlRenderer glRenderer, final float opacity) {
        if (glRenderer.bindColors(opacity, this.alpha, false, this.updateHandle)) {
            glRenderer.drawUntexturedQuad();
        }
    }

    public final void drawWithTransform(final GlRenderer glRenderer, final Point point, final LayoutState layoutState, final float opacity) {
        ++glRenderer.quadCount;
        this.drawSelf(glRenderer, opacity);
        // The scissor is applied after drawSelf, so it does not affect this node's own quad.
        if (this.hasDrawHook) {
            glRenderer.applyScissor();
        }
    }

    /**
     * Walks up parentRef until a node that overrides this, such as RootVisual, handles the
     * request. It stops at a destroyed node or one with no parent.
     */
    void propagateActive(final boolean continuous) {
        if (this.lifeState != LifeState.DESTROYED && null != this.parentRef) {
            ((Visual) this.parentRef.get()).propagateActive(continuous);
        }
    }

    /**
     * Gives the state machine a new order and schedules a redraw.
     */
    protected void applyOrder(final int[] order) {
        this.stateMachine.setOrder(order);
        this.requestRefresh(false);
    }

    /**
     * Per-frame pass: advances or destroys, fills the current frame, draws, and then recurses. A
     * weight of 1000 is fully opaque; e.g. 500 with parentOpacity 1 gives opacity 0.5. Returns true
     * when something still changes.
     */
    synchronized boolean updateTree(final GlRenderer glRenderer, final Point point, final Size size, final long now, final boolean advance, final float parentOpacity) {
        // Counts every visit, including hidden and destroyed nodes.
        ++glRenderer.drawnCount;
        boolean changed;
        // A node whose teardown finished in checkDestroy draws nothing, and its children are not
        // visited.
        if (this.checkDestroy(advance, now)) {
            changed = false;
        }
        else if (this.stateMachine.isHidden()) {
            changed = false;
        }
        else {
            this.stateMachine.fillLayout(now, this.currentFrame);
            // Weight 0 is fully transparent: nothing is drawn, but children still update through
            // tickChildren. The result is false regardless of the children.
            if (this.currentFrame.weight == 0) {
                if (this.children != null) {
                    this.tickChildren(advance, now);
                }
                changed = false;
            }
            else {
                // Absolute origin is the parent origin plus the own offset. For example, parent
                // (10, 20) with position (5, 5) gives (15, 25).
                this.hitTester.origin.x = point.x + this.currentFrame.position.x;
                this.hitTester.origin.y = point.y + this.currentFrame.position.y;
                this.hitTester.origin.depth = point.depth + this.currentFrame.position.depth;
                this.hitTester.size.width = this.currentFrame.size.width;
                this.hitTester.size.height = this.currentFrame.size.height;
                final float opacity = this.currentFrame.weight / 1000.0f * parentOpacity;
                final Size sizeOverride = this.getSize();
                // coversParent: the frame exactly covers the parent with no offset, rotation or
                // order and no size override; then no sprite transform is pushed and none is
                // reset.
                final boolean coversParent = sizeOverride == null && this.currentFrame.position.x == 0 && this.currentFrame.position.y == 0 && this.currentFrame.position.depth == 0.0f && this.currentFrame.size.width == size.width && this.currentFrame.size.height == size.height && this.currentFrame.rotation.x == 0 && this.currentFrame.rotation.y == 0 && this.currentFrame.rotation.z == 0 && this.currentFrame.order == 0;
                if (!coversParent) {
                    // Pushes this node's transform; it is cleared after the children below, only
                    // in this same case.
                    glRenderer.drawSprite(this.currentFrame, size, sizeOverride);
                }
                // Partial opacity, animation, or a fractional alpha defers the draw to the work
                // queue, sorted by depth.
                final boolean deferred = this.animated || opacity < 1.0f || (this.alpha < 1.0f && this.alpha > 0.0f);
                // A node with children and an alpha of exactly 0 draws only its children.
                if (this.children == null || this.alpha != 0.0f) {
                    if (deferred) {
                        CuiCore.workQueue.add(this, this.hitTester.origin.depth);
                    }
                    else {
                        // The direct draw uses opacity 1.0; a deferred draw uses the stored
                        // opacity later in drawDeferred.
                        glRenderer.endFrame();
                        this.drawWithTransform(glRenderer, this.hitTester.origin, this.currentFrame, 1.0f);
                    }
                }
                // The frame is copied into bounds because drawDeferred runs later from the work
                // queue, after currentFrame may be refilled.
                this.bounds.position.x = this.currentFrame.position.x;
                this.bounds.position.y = this.currentFrame.position.y;
                this.bounds.position.depth = this.currentFrame.position.depth;
                this.bounds.size.height = this.currentFrame.size.height;
                this.bounds.size.width = this.currentFrame.size.width;
                this.bounds.rotation.x = this.currentFrame.rotation.x;
                this.bounds.rotation.y = this.currentFrame.rotation.y;
                this.bounds.rotation.z = this.currentFrame.rotation.z;
                this.bounds.weight = this.currentFrame.weight;
                this.bounds.order = this.currentFrame.order;
                this.opacity = opacity;
                // The matrix is read only where it is needed later: TAP_3D hit tests and deferred
                // draws.
                if (this.tapMode == TapMode.TAP_3D || deferred) {
                    glRenderer.readModelView(this.matrix);
                }
                boolean childrenChanged = false;
                if (this.children != null) {
                    // Children get this node's absolute origin, its frame size as their parent
                    // size, and the combined opacity. Opacities therefore multiply down the tree:
                    // 0.5 under 0.5 gives 0.25.
                    childrenChanged = this.children.dispatchFrame(glRenderer, this.hitTester.origin, this.currentFrame.size, now, advance, opacity);
                }
                if (!coversParent) {
                    glRenderer.clearTransform();
                }
                // Reports a change if any child changed or this node's state machine is still
                // moving.
                changed = (childrenChanged || this.stateMachine.isChanging());
                this.stateMachine.refreshPending = false;
            }
        }
        return changed;
    }

    /**
     * Advances the state machine only when advance is true; finishes destruction once the tick
     * completes while DESTROYING.
     */
    final boolean checkDestroy(final boolean advance, final long now) {
        if (advance) {
            this.stateMachine.advance(now);
        }
        boolean destroyed;
        // A DESTROYING node stays in the tree until tick() returns true, and only then is torn
        // down.
        if (this.stateMachine.tick() && this.lifeState == LifeState.DESTROYING) {
            this.destroyNow();
            destroyed = true;
        }
        else {
            destroyed = false;
        }
        return destroyed;
    }

    @Override
    public final Widget getRoot() {
        return (this.parentContainer == null) ?
                (null == this.parentRef ? null : ((Visual) this.parentRef.get()).getRoot())
                : this.parentContainer;
    }

    public final void setAlpha(final float alpha) {
        this.alpha = alpha;
        // A Visual with a non-zero alpha registers with the work queue once; destroyNow
        // unregisters it.
        if (this.alpha != 0.0f && !this.registered) {
            CuiCore.workQueue.register();
            this.registered = true;
        }
    }

    /**
     * Hook for index changes; ScaledVisual uses it to end a pending texture switch.
     */
    @Override
    public void onIndexChanged(final int index) {
    }

    final synchronized void insertChild(final Visual visual) {
        // Same as addChild but passes onTop true to the scene manager.
        this.attachChild(visual, true);
    }

    /**
     * Sets the flag on this node and all of its children through the scene manager.
     */
    void setRelayoutEnabled(final boolean enabled) {
        this.relayoutEnabled = enabled;
        if (this.children != null) {
            this.children.setRelayoutEnabled(enabled);
        }
    }

    public final void tickChildren(final boolean advance, final long now) {
        if (this.children != null) {
            this.children.updateLayers(advance, now);
        }
    }

    /**
     * Removes the child from the scene manager and returns it to the object pool. The child's
     * destroyNow calls this.
     */
    protected final synchronized void recycleChild(final Visual visual) {
        this.children.removeLayer(visual);
        CuiCore.getInstance().getObjectPool().recycle(visual);
    }

    public final void requestRefresh(final boolean continuous) {
        // The flag is cleared after the next drawn updateTree.
        this.stateMachine.refreshPending = true;
        this.propagateActive(continuous);
    }

    public void onStart() {
    }

    protected final void setParentRef(final Visual visual) {
        // Weak, so a child does not keep its parent reachable.
        this.parentRef = new WeakReference<>(visual);
    }

    protected void onVisibilityChanged(final boolean visible) {
    }

    public void onRestart() {
    }

    /**
     * Subclasses and the owning widget are notified only on a real change. Hiding always asks the
     * children to hide, even when this node is already hidden.
     */
    final void setVisible(final boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.onVisibilityChanged(this.visible);
            if (this.parentContainer != null) {
                if (visible) {
                    this.parentContainer.activate();
                }
                else {
                    this.parentContainer.deactivate();
                }
            }
        }
        if (!visible && this.children != null) {
            this.children.hideInvisible();
        }
    }

    public VisualBinder getBinder() {
        return Visual.DEFAULT_BINDER;
    }

    protected void onDestroy() {
    }

    /**
     * Restores the defaults for pooling. Frames get weight 1000 and the matrix is zeroed.
     * Children, controller, parents and registration are left as they are.
     */
    public void reset() {
        this.stateMachine.reset();
        this.animated = false;
        this.unplaced = true;
        this.visible = false;
        this.started = false;
        this.lifeState = LifeState.ALIVE;
        this.useAnchor = false;
        this.anchorSize.width = -1;
        this.anchorSize.height = -1;
        this.tapMode = TapMode.TAP_OFF;
        this.visualId = "";
        this.hitTester.origin.x = 0;
        this.hitTester.origin.y = 0;
        this.hitTester.origin.depth = 0.0f;
        this.hitTester.size.width = 0;
        this.hitTester.size.height = 0;
        this.opacity = 0.0f;
        this.colour = new Vec3();
        this.alpha = 0.0f;
        this.removed = false;
        this.bounds.order = 0;
        this.bounds.weight = 1000;
        this.bounds.position.x = 0;
        this.bounds.position.y = 0;
        this.bounds.position.depth = 0.0f;
        this.bounds.rotation.x = 0;
        this.bounds.rotation.y = 0;
        this.bounds.rotation.z = 0;
        this.bounds.size.width = 0;
        this.bounds.size.height = 0;
        this.currentFrame.order = 0;
        this.currentFrame.weight = 1000;
        this.currentFrame.position.x = 0;
        this.currentFrame.position.y = 0;
        this.currentFrame.position.depth = 0.0f;
        this.currentFrame.rotation.x = 0;
        this.currentFrame.rotation.y = 0;
        this.currentFrame.rotation.z = 0;
        this.currentFrame.size.width = 0;
        this.currentFrame.size.height = 0;
        for (int i = 0; i < 16; ++i) {
            this.matrix[i] = 0.0f;
        }
    }

    /**
     * Size override for updateTree; null means the frame's own size is used.
     */
    public Size getSize() {
        return null;
    }

    final void dropIfUnplaced() {
        // While ALIVE and unplaced, a widget-parented Visual detaches its widget;
        // otherwise its root widget drops it.
        if (this.unplaced && this.lifeState == LifeState.ALIVE) {
            if (this.parentContainer != null) {
                this.parentContainer.removeFromParent();
            }
            else {
                final Widget root = this.getRoot();
                if (root != null) {
                    root.dropUnplaced(this);
                }
            }
        }
    }

    /**
     * Under the lock: mark DESTROYED, dispose children, set removed so deferred draws stop, and
     * release renderer colours and any queue registration. Then, outside the lock: run onDestroy,
     * destroy the owning widget, drop the controller listener, and recycle this node through its
     * parent.
     */
    final void destroyNow() {
        synchronized (this) {
            this.lifeState = LifeState.DESTROYED;
            if (this.children != null) {
                this.children.dispose();
                this.children = null;
            }
            this.removed = true;
            this.updateHandle = null;
            CuiCore.renderer.releaseColors(this);
            if (this.registered) {
                CuiCore.workQueue.unregister();
                this.registered = false;
            }
        }
        this.onDestroy();
        if (this.parentContainer != null) {
            assert this.parentContainer.getContainer() == this;
            this.parentContainer.destroy();
            this.parentContainer = null;
        }
        if (this.controller != null) {
            this.controller.removeListener(this);
            this.controller = null;
        }
        if (this.parentRef != null) {
            ((Visual) this.parentRef.get()).recycleChild(this);
            this.parentRef = null;
        }
    }

    /**
     * Caches the colour with the renderer, so setColour goes to the renderer from then on.
     * Animated nodes register with the work queue. onStart runs on the first call and onRestart
     * after that, then the child layers resume. RootVisual calls this again on each new surface.
     */
    public final synchronized void start() {
        this.updateHandle = CuiCore.renderer.cacheColors(this, this.colour);
        if (this.animated && !this.registered) {
            CuiCore.workQueue.register();
            this.registered = true;
        }
        if (this.started) {
            this.onRestart();
        }
        else {
            this.onStart();
        }
        this.started = true;
        if (this.children != null) {
            this.children.resumeLayers();
        }
    }

    public final void relayout() {
        // Only acts when relayout is enabled. The root re-lays out itself, an unanchored child
        // defers to its parent, and an anchored child re-renders its own children.
        if (this.relayoutEnabled) {
            if (parentRef == null) {
                // As root, lays itself out from scratch, requests a reload and wakes the loop in
                // continuous mode.
                this.applyFrame(null, true);
                CuiCore.reloadRequested = true;
                this.propagateActive(true);
            }
            else if (!this.useAnchor) {
                ((Visual) this.parentRef.get()).relayout();
            }
            else {
                if (this.children != null && !this.stateMachine.isHidden()) {
                    this.children.render(this.tmpPoint, this.anchorSize);
                    CuiCore.reloadRequested = true;
                }
                this.propagateActive(true);
            }
        }
    }

    /**
     * True for both DESTROYING and DESTROYED.
     */
    public final boolean isDestroying() {
        return this.lifeState != LifeState.ALIVE;
    }

    public final boolean isStarted() {
        return this.started;
    }

    @Override
    public String toString() {
        return "CuiVisual[mId=" + this.visualId + " (" + super.toString() + ")]";
    }

    public final void markUnplaced() {
        this.unplaced = true;
    }

    @Override
    public void onChanged() {
        this.setController(this.controller);
    }

    public CacheKey getController() {
        return this.controller;
    }

    /**
     * Hides the node without changing its lifecycle stage.
     */
    public void detach() {
        this.updateVisibility(false);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Expects a parent; parentRef is null on a root.
     */
    public final Visual getParentVisual() {
        return (Visual) this.parentRef.get();
    }
}
