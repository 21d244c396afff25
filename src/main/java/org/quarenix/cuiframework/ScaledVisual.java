/*
 * Visual that draws a texture picked from up to three sources. baseAnchor is the texture in use,
 * and setAnchor stores a replacement in overrideAnchor. getSize runs from updateTree before
 * drawing and picks one texture into pendingAnchor. It promotes a ready override to base once no
 * switch is pending, or uses a ready base, or looks up a scene texture by itemIndex. drawSelf then
 * draws pendingAnchor once and clears it. getSize also returns a size override chosen by the
 * ScaleMode.
 */
package org.quarenix.cuiframework;

public abstract class ScaledVisual extends Visual implements LayerIndex {

    /**
     * Texture picked by the latest getSize for the next drawSelf. drawSelf clears it, so each draw
     * needs a fresh getSize.
     */
    private Texture pendingAnchor;
    Texture baseAnchor;
    Texture overrideAnchor;
    private ScaleMode scaleMode;
    /**
     * True from setAnchor until onIndexChanged receives 3 or -1. While true, a ready override is
     * not promoted.
     */
    private boolean switchPending;
    /**
     * Scene id used as a fallback texture when neither anchor is ready; -1 turns the lookup off.
     */
    public int itemIndex;

    public ScaledVisual(final int layer) {
        super(layer);
        this.scaleMode = ScaleMode.STRETCH;
        this.switchPending = false;
        this.itemIndex = -1;
    }

    @Override
    public int getLayer(final Texture texture) {
        // Reports the root's zIndex only while visible with a positive opacity; otherwise 0.
        return (this.isVisible() && this.opacity > 0.0f) ? this.getRoot().zIndex : 0;
    }

    @Override
    public void setLayer(final Texture texture, final int layer) {
        // Only layer values 1 and 2 trigger a refresh; other values are ignored.
        if (layer == 1 || layer == 2) {
            this.requestRefresh(false);
        }
    }

    public synchronized void setScaleMode(final ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public synchronized void drawSelf(final GlRenderer glRenderer, final float opacity) {
        // The texture is drawn only when one was picked and bindColors reports success. It is
        // cleared either way.
        if (this.pendingAnchor != null && glRenderer.bindColors(opacity, this.alpha, true, this.updateHandle)) {
            this.drawAnchor(glRenderer, this.pendingAnchor);
        }
        this.pendingAnchor = null;
    }

    /**
     * Subclasses may override this to draw the picked texture differently.
     */
    protected void drawAnchor(final GlRenderer glRenderer, final Texture texture) {
        glRenderer.drawTexturedQuad(texture);
    }

    @Override
    public final void onIndexChanged(final int index) {
        if (index == 3 || index == -1) {
            this.switchPending = false;
        }
    }

    /**
     * Passing the current override again only removes this listener from it. Passing null drops
     * both anchors. Passing the base drops any override and removes the listener from the base,
     * but keeps it as base. Any other texture becomes the override, with a switch pending.
     */
    protected final synchronized void setAnchor(final Texture overrideAnchor) {
        if (overrideAnchor == null || this.overrideAnchor != overrideAnchor) {
            if (this.overrideAnchor != null) {
                this.overrideAnchor.removeListener(this);
                this.overrideAnchor = null;
            }
            if (overrideAnchor == null) {
                if (this.baseAnchor != null) {
                    this.baseAnchor.removeListener(this);
                    this.baseAnchor = null;
                }
            } else {
                if (this.baseAnchor == overrideAnchor) {
                    overrideAnchor.removeListener(this);
                    return;
                }
                this.overrideAnchor = overrideAnchor;
                this.switchPending = true;
                // Hands the {3, 4} change kinds to the state machine and requests a refresh.
                this.applyOrder(DataChangeKinds.dataChangeKinds);
            }
            return;
        }
        overrideAnchor.removeListener(this);
    }

    @Override
    protected synchronized void onDestroy() {
        // Removes this listener from both anchors on destruction.
        if (this.baseAnchor != null) {
            this.baseAnchor.removeListener(this);
            this.baseAnchor = null;
        }
        if (this.overrideAnchor != null) {
            this.overrideAnchor.removeListener(this);
            this.overrideAnchor = null;
        }
    }

    protected Texture activeAnchor() {
        // An override, even one not ready yet, takes precedence over the base.
        return (this.overrideAnchor != null) ? this.overrideAnchor : this.baseAnchor;
    }

    @Override
    public void reset() {
        // Restores the constructor defaults so a pooled instance starts clean, after the base
        // reset.
        super.reset();
        this.itemIndex = -1;
        if (this.baseAnchor != null) {
            this.baseAnchor.removeListener(this);
        }
        if (this.overrideAnchor != null) {
            this.overrideAnchor.removeListener(this);
        }
        this.baseAnchor = null;
        this.overrideAnchor = null;
        this.pendingAnchor = null;
        this.scaleMode = ScaleMode.STRETCH;
        this.switchPending = false;
    }

    @Override
    public synchronized Size getSize() {
        Size size = null;
        boolean baseReady;
        if (this.baseAnchor != null && this.baseAnchor.ready) {
            baseReady = true;
        }
        else {
            baseReady = false;
        }
        boolean overrideReady;
        // An override counts as ready only when its texture is ready and no switch is pending.
        if (this.overrideAnchor != null && this.overrideAnchor.ready && !this.switchPending) {
            overrideReady = true;
        }
        else {
            overrideReady = false;
        }
        // Cleared first, so if no source is ready nothing is drawn.
        this.pendingAnchor = null;
        if (baseReady || overrideReady) {
            if (overrideReady) {
                // Promotion: the old base loses this listener, and the override moves into base.
                // The refresh gives the new texture another frame.
                if (this.baseAnchor != null) {
                    this.baseAnchor.removeListener(this);
                }
                this.baseAnchor = this.overrideAnchor;
                this.overrideAnchor = null;
                this.pendingAnchor = this.baseAnchor;
                this.requestRefresh(false);
            }
            else {
                this.pendingAnchor = this.baseAnchor;
            }
        }
        else if (this.itemIndex != -1) {
            // Fallback: a scene texture by itemIndex, kept only if it is ready.
            this.pendingAnchor = CuiCore.getInstance().getScene().findById(this.itemIndex);
            if (this.pendingAnchor != null && !this.pendingAnchor.ready) {
                this.pendingAnchor = null;
            }
        }
        if (this.pendingAnchor != null) {
            // STRETCH returns null so the frame size is used. SCALETOFIT returns the texture's
            // bitmap size. UNCHANGED takes Visual.getSize, which returns null.
            switch (this.scaleMode) {
                case STRETCH: {
                    size = null;
                    break;
                }
                case SCALETOFIT: {
                    size = this.pendingAnchor.bitmapSize;
                    break;
                }
                default: {
                    size = super.getSize();
                    break;
                }
            }
        }
        // Returns null when no texture is picked. updateTree can then treat the frame as covering
        // the parent if it otherwise matches.
        return size;
    }
}
