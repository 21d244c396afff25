package org.quarenix.cuiframework;

/***
 * Item that is placed on top of everything else.
 */
public class OverlaySprite extends ImageItem {

    /**
     * Turns animation off and starts at alpha 0.
     */
    public OverlaySprite() {
        super(-5);
        animated = false;
        setAlpha(0);
    }
    
    /**
     * Layer 1000 places it above the other layers.
     */
    @Override
    public int getLayer(Texture t) {return 1000;}

    @Override
    public void beginDestroy() {
        //do nothing
    }

    @Override
    public synchronized boolean updateTree(GlRenderer renderer, Point scroll, Size parentSize, long now, boolean anim, float parentOpacity) {
        boolean r = super.updateTree(renderer, scroll, parentSize, now, anim, parentOpacity);
        // Clears depth after drawing this subtree, so anything drawn after it is not hidden by its
        // depth values.
        CuiCore.renderer.clearDepthBuffer();
        return r;
    }

}
