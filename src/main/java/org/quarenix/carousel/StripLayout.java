/*
 * Draws only three tiles from a window of three pages each side: the page before the current one
 * turned 60 degrees on the left, the current page facing forward in the middle and the next page
 * turned -60 on the right, each twice the available size. Expanding lets a zoom between 1 and 2
 * and accumulated pan move the center tile closer and sideways; reset restores all of it.
 */
package org.quarenix.carousel;

import org.quarenix.cuiframework.ImageItem;
import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;
import org.quarenix.cuiframework.TapMode;
import org.quarenix.cuiframework.VertexBatch;
import org.quarenix.cuiframework.Visual;
import org.quarenix.motion.CircularInterpolator;
import org.quarenix.motion.EdgeOffset;
import org.quarenix.motion.LinearInterpolator;

public class StripLayout extends PageLayout {   
	private boolean expanded = false;
	/**
	 * savedScale is the scale at the end of the last zoom animation, and setZoom multiplies from
	 * it.
	 */
	private float savedScale = 1.0f, scale = 1.0f;
	private boolean zoomed = false;
	private int offsetX = 0, offsetY = 0;
	private final int prefetchCount;
	public StripLayout(int prefetchCount) {
		this.prefetchCount = prefetchCount;
		
		shadowLayer = new VertexBatch();
		shadowLayer.addPrimitive(250, new LinearInterpolator(),
				new float[] { 1.0f, 1.0f, 1.0f });
		highlightLayer = new VertexBatch();
		highlightLayer.addPrimitive(275, new CircularInterpolator(),
				new float[] { 0.0f, 1.0f, 0.0f });
		baseLayer = new VertexBatch();
		baseLayer.addPrimitive(350, new LinearInterpolator(), new float[] {
				1.0f, 1.0f, 1.0f });
		tapLayer = new VertexBatch();
		tapLayer.addPrimitive(50, new LinearInterpolator(), new float[] {
				1.0f, 1.0f, 1.0f });

		EdgeOffset startPainter = new EdgeOffset(1);
		LinearInterpolator fader = new LinearInterpolator();

		leftStart = new VertexBatch();
		leftStart.headPainter = startPainter;
		leftStart.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });
		leftEnd = new VertexBatch();
		leftEnd.tailPainter = startPainter;
		leftEnd.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });
		
		startPainter = new EdgeOffset(2);
		rightStart = new VertexBatch();
		rightStart.headPainter = startPainter;
		rightStart.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });
		rightEnd = new VertexBatch();
		rightEnd.tailPainter = startPainter;
		rightEnd.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });
	}
	/**
	 * With savedScale 1.5, a factor of 1.6 gives 2.4 and clamps to 2.0, while 0.5 gives 0.75 and
	 * clamps to 1.0.
	 */
	@Override
	public void setZoom(float zoom) {
		scale = savedScale * zoom;
		scale = Math.min(2.0f, scale);
		scale = Math.max(1.0f, scale);		
	}
    private final LayoutState transform = new LayoutState();
    
    /**
     * Current page 5 with window start 2 gives 0; current page 1 with start 0 gives -2, the pages
     * missing before it.
     */
    @Override
    public void setViewport(int startCol, int firstVisibleCol){
        this.viewportWidth = startCol - 3 - firstVisibleCol;
    }    
    
    @Override
    public void visitBegin(Point p, Size availableSize)
    {
        phase = 0;
        shiftCount = 0;
        // A negative width pre-counts missing pages: at page 1 shiftCount starts at 2, so the
        // first node reaches 3 and becomes the left tile; at page 0 it starts at 3 with phase 1,
        // putting page 0 in the center and leaving the left slot empty.
        if (this.viewportWidth < 0) {
        	shiftCount -= this.viewportWidth;
        	if (shiftCount == 3)
        		phase = 1;
        }
        frameHeight = (int) (availableSize.height * 2f);
        frameWidth = (int) (availableSize.width * 2f);
    }
    private VertexBatch shadowLayer;
    private VertexBatch highlightLayer;
    private VertexBatch baseLayer;
    private VertexBatch tapLayer;
	private VertexBatch leftStart;
	private VertexBatch leftEnd;
	private VertexBatch rightStart;
	private VertexBatch rightEnd;
    private int phase, shiftCount;
    private int viewportWidth;
    @Override
    public void visitChild(SceneNode sn, Point p, Size availableSize) {
        shiftCount++;        
        
        // With a full window the first two nodes, three and two pages before the current one, are
        // skipped.
        if (shiftCount < 3)
            return;
        
        if (phase >= 3)
            return;
        
        Visual v = sn.getItem();

        if (phase == 0) {
        	v.addToBatch(leftStart, 1, 0);
        	v.addToBatch(leftEnd, 2, 0);
        } else {
        	v.addToBatch(rightStart, 1, 0);
        	v.addToBatch(rightEnd, 2, 0);        	
        }
        
        // Only the center tile is tappable, and when expanded and zoomed its base batch is swapped
        // for tapLayer.
        if (phase == 1) {
            // front position
            v.setTapMode(TapMode.TAP_3D); // only make this one accessible
            v.addToBatch(shadowLayer, 0, 0);
            if (expanded && zoomed)
            	v.addToBatch(tapLayer, 0, 0);
            else
            	v.addToBatch(baseLayer, 0, 0);            
            v.addToBatch(baseLayer, 0, 1);
        } else {
            // back position
            v.addToBatch(baseLayer, 0, 0);
            v.addToBatch(baseLayer, 0, 1);
            v.setTapMode(TapMode.TAP_OFF);
        }        
        
        // Centers the doubled frame: a height of 800 gives frameHeight 1600 and a shift of -400.
        int vertShift = (availableSize.height - frameHeight);
        vertShift /= 2;
        transform.position.y = vertShift + p.y;
        transform.position.x = -frameWidth/2;
        
        // Unique transformations...
        if (phase == 0) {
            // first item, to the left
            transform.position.x -= availableSize.width;
            // force back
            int add = availableSize.height > availableSize.width ? 450 : 400;
            // Portrait screens push the side tiles further back, 450 against 400.
            transform.position.depth = p.depth - add;
            transform.rotation.y = 60;
        } else if (phase == 1) {
            // dead center
            transform.position.x += availableSize.width/2;
            if (!expanded) {
            	int add = availableSize.height > availableSize.width ? 290 : 200;
            	transform.position.depth = p.depth - add;
            } else {
            	int add = availableSize.height > availableSize.width ? 150 : 75;
            	// scaleBy runs from 0 to 1, so the push-back shrinks to zero at scale 2; in
            	// landscape it is 75 at scale 1 and 37.5 at 1.5, while the tile drops 90 plus 100
            	// per unit of scaleBy, then moves by the pan offsets.
            	float scaleBy = scale - 1.0f;
            	transform.position.depth = p.depth - add * (1.0f - scaleBy);
            	transform.position.y += 90 + 100 * scaleBy;
            	transform.position.y += offsetY;
            	transform.position.x += offsetX;
            	// While expanded, every layout pass sets thumbnail size 3 on the center tile's
            	// photo_vis image and reloads it.
            	Visual child = v.findChild("photo_vis", v.getRoot());
            	if (child != null && child instanceof ImageItem) {
            		ImageItem i = (ImageItem) child;
            		i.setThumbnailSize(3);
            		i.reloadImage();
            	}
            }	
            transform.rotation.y = 0;
        } else if (phase == 2) {
            // exits to the right
            transform.position.x += availableSize.width * 2;
            // force back
            int add = availableSize.height > availableSize.width ? 450 : 400;
            transform.position.depth = p.depth - add;
            transform.rotation.y = -60;
        }
        transform.position.x += p.x;
        transform.size.width = frameWidth;
        transform.size.height = frameHeight;
        transform.rotation.x = 0;
        transform.rotation.z = 0;
        transform.weight = 1000; // override
        sn.render(transform, true);
        // phase advances only for drawn tiles, so skipped nodes never use up a slot.
        phase++;
    }    
    private int frameHeight;
    private int frameWidth;
    @Override
    public boolean isExpanded() {
        return expanded;
    }
    @Override
    public void panBy(int xVec, int yVec) {
    	offsetX -= xVec;    	
    	offsetY -= yVec;
    }
    /**
     * Collapsing also clears scale, zoom and pan; the returned new state is what PreloadingPager's
     * click handling checks.
     */
    @Override
    public boolean toggleExpanded() {
    	if (expanded) {
    		// return scale values to a sane level
    		this.reset();
    		expanded = false;
    	} else
    		expanded = true;
    	return expanded;
    }
    @Override
    public int getPagesBefore() {
        return 3;
    }
    @Override
    public int getPagesAfter() {
        return 3;
    }
    @Override
    public int getPrefetchCount() {
        return prefetchCount;
    }
    @Override
    public void reset() {
    	expanded = false;
    	scale = 1.0f;
    	savedScale = 1.0f;
    	zoomed = false;    	
    	offsetX = 0;
    	offsetY = 0;
    }
	/**
	 * PreloadingPager calls this when a zoom animation finishes and restoreScale when one starts,
	 * which also marks the layout zoomed.
	 */
	@Override
	public void saveScale() {
		savedScale = scale;
	}
	@Override
	public void restoreScale() {
		scale = savedScale;
		zoomed = true;
	}
    /**
     * Lets PreloadingPager's click handler expand this layout.
     */
    @Override    
    public boolean isSwipeable() {
        return true;
    }
}
