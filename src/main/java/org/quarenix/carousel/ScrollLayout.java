/*
 * Places up to 2 * capacity + 1 tiles on a slanted stack: each tile moves half the available
 * height down, and while above the top margin it also comes forward, moves right, grows more
 * opaque and tilts, then reverses once past it. setViewport records how many window slots are
 * missing before the first page, and visitBegin advances past them so the current page still lands
 * at step capacity, the only tappable tile. Front or back edge batches are chosen by step.
 */
package org.quarenix.carousel;

import org.quarenix.cuiframework.LayoutState;
import org.quarenix.cuiframework.Point;
import org.quarenix.cuiframework.Rotation;
import org.quarenix.cuiframework.SceneNode;
import org.quarenix.cuiframework.Size;
import org.quarenix.cuiframework.TapMode;
import org.quarenix.cuiframework.VertexBatch;
import org.quarenix.cuiframework.Visual;
import org.quarenix.motion.EdgeOffset;
import org.quarenix.motion.LinearInterpolator;

public class ScrollLayout extends PageLayout {
	private int width;
	private int tileHeight;
	private final LayoutState transform = new LayoutState();
	/**
	 * spare is how many advances a full window takes before its first tile, 1 for capacity 3; the
	 * batches are built once and shared by every tile.
	 */
	public ScrollLayout(int capacity, int prefetchCount) {
		this.capacity = capacity;
		spare = 4 - this.capacity;
		this.prefetchCount = prefetchCount;

		depthLayer = new VertexBatch();
		depthLayer.addPrimitive(350, new LinearInterpolator(), new float[] {
				1.1f, 1.1f, 1.1f });
		depthLayer.addPrimitive(250, new LinearInterpolator(), new float[] {
				1.2f, 1.2f, 1.2f });
		depthLayer.addPrimitive(150, new LinearInterpolator(), new float[] {
				1.3f, 1.3f, 1.3f });
		depthLayer.addPrimitive(100, new LinearInterpolator(), new float[] {
				1.3f, 1.3f, 1.3f });
		depthLayer.addPrimitive(50, new LinearInterpolator(), new float[] {
				1.0f, 1.0f, 1.0f });

		EdgeOffset topRightPainter = new EdgeOffset(6);
		EdgeOffset bottomRightPainter = new EdgeOffset(10);
		LinearInterpolator fader = new LinearInterpolator();

		frontStart = new VertexBatch();
		frontStart.headPainter = topRightPainter;
		frontStart.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		frontEnd = new VertexBatch();
		frontEnd.tailPainter = topRightPainter;
		frontEnd.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		backStart = new VertexBatch();
		backStart.headPainter = bottomRightPainter;
		backStart.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		backEnd = new VertexBatch();
		backEnd.tailPainter = bottomRightPainter;
		backEnd.addPrimitive(500, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		centerLayer = new VertexBatch();
		centerLayer.addPrimitive(250, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		leftLayer = new VertexBatch();
		leftLayer.fillStart = 1;
		leftLayer.addPrimitive(800, fader,
				new float[] { 1.0f, 1.0f, 1.0f });

		rightLayer = new VertexBatch();
		rightLayer.fillCount = 1;
		rightLayer.addPrimitive(300, fader,
				new float[] { 1.0f, 1.0f, 1.0f });		
	}	
    /**
     * With capacity 3, a current page of 1 and window start 0 give -2, the missing slots before
     * it, while any full window gives 0.
     */
    @Override
    public void setViewport(int startCol, int firstVisibleCol){
        this.sizeMargin = startCol - capacity - firstVisibleCol;
    }
	private int currentY;
	private int startX, startY;
	private int tileSize;
	private float currentDepth;
	private int tiltX, tiltY;
	private final int spare;
	private boolean expanded;	
	private int startDepth;
	private int marginX, marginY;
	private int alphaLevel;
	private VertexBatch depthLayer;
	private VertexBatch frontStart;
	private VertexBatch frontEnd;
	private VertexBatch backStart;
	private VertexBatch backEnd;
	private VertexBatch centerLayer;
	private VertexBatch rightLayer;
	private VertexBatch leftLayer;
	private int stepCount, currentX;
	private int rotation;
	private final int capacity;
	private int sizeMargin;
	private int halfTile;
	private final int prefetchCount;
	@Override
	public void visitBegin(Point p, Size availableSize) {
		width = availableSize.width;
		tileHeight = availableSize.height;
		tileSize = (int) (tileHeight * 0.9f);
    	// Uses tileSize before the identical recomputation just below; both give 90% of the height.
    	marginY = (tileHeight - tileSize) / 2 + (int) (tileHeight / 8.36f);
    	marginX = (width - tileSize) / 2;
		tileSize = (int) (tileHeight * 0.9f);
		rotation = -7;
		startX = -(int) (width * 0.3f);
		startY = -(tileHeight - tileSize) / 2;
		startDepth = -600;
		halfTile = tileHeight / 2; 
		currentX = startX;
		currentY = startY - 4 * halfTile;
		currentDepth = startDepth;
		tiltX = 0;
		tiltY = 0;
		alphaLevel = 125;
		stepCount = 0;
		// get scroll to absolute zero
		int numShifts = spare - this.sizeMargin;
		// With capacity 3 and sizeMargin -2, numShifts is 3, advance runs three times and
		// stepCount becomes 2, so page 0 is drawn at step 2 and the current page 1 at step 3,
		// equal to capacity.
		if (numShifts > 0) {
			for (int i = 0; i < numShifts; i++) {
				advance();
			}
			stepCount -= this.sizeMargin;
		}
	}
	@Override
	public void visitChild(SceneNode sn, Point p, Size availableSize) {
		// Visits beyond 2 * capacity + 1 tiles draw nothing.
		if (stepCount >= 2 * capacity + 1) {
			assert false;
			return;
		}
        // advance runs before the position is read, so even the first tile sits one step below the
        // starting point.
        advance();
		Visual v = sn.getItem();
		if (stepCount < capacity) {
			v.addToBatch(this.frontStart, 1, 0);
			v.addToBatch(this.frontEnd, 2, 0);
		} else {
			v.addToBatch(this.backStart, 1, 0);
			v.addToBatch(this.backEnd, 2, 0);
		}
		
		v.addToBatch( leftLayer, 1, 3);
		v.addToBatch( rightLayer, 2, 3);
		v.addToBatch( centerLayer, 0, 3);
		v.addToBatch(depthLayer, 0, 0);
		v.addToBatch(depthLayer, 0, 1);
		int x = currentX;
		float depth = currentDepth;
		int y = currentY;
		int alpha = alphaLevel;
		if (stepCount == capacity) {
			v.setTapMode(TapMode.TAP_3D);
		} else {
			v.setTapMode(TapMode.TAP_OFF);
		}		
		transform.position.x = x + p.x;
		transform.position.y = y + p.y - (int) (tileHeight / 8.36f);
		transform.position.depth = p.depth + depth;
		transform.size.width = tileSize;
		transform.size.height = tileSize;
		transform.rotation.x = tiltX;
		transform.rotation.y = tiltY;
		transform.rotation.z = 0;
		transform.weight = alpha; // override
		// Render pass
		sn.render(transform, false);
		stepCount++;
	}
	@Override
	public boolean isExpanded() {
		return expanded;
	}
	/**
	 * Always clears and returns false, so this layout never becomes expanded.
	 */
	@Override
	public boolean toggleExpanded() {
		expanded = false;
		return expanded;

	}
	@Override
	public int getPagesBefore() {
		return capacity;
	}
	@Override
	public int getPagesAfter() {
		return capacity;
	}
	@Override
	public int getPrefetchCount() {
		return prefetchCount;
	}
	@Override
	public void reset() {
		expanded = false;
	}
	/**
	 * For a height of 1000, capacity 3 and a full window: tileSize 900 gives a margin of 50, y
	 * starts at -2050, and the shift plus three tiles keep growing through -50; the current tile
	 * then grows to y 450, depth -100 and alpha 1000, and the three after it fall back to depth
	 * -400 and alpha 475.
	 */
	public void advance() {
        if (currentY < (tileHeight - tileSize) / 2) {
            // Growth quadrant
            currentDepth += 100f;
            currentX += width / 12;
            alphaLevel += 175;
            tiltY -= 6;
        } else {
            // decay quadrant
            currentDepth -= 100f;
            currentX -= width / 12;
            alphaLevel -= 175;
            tiltY += 6;
        }
        currentY += halfTile;
	}
	/**
	 * PreloadingPager hands this 30-degree turn about y to the PlacedLayer that positions the
	 * whole panel.
	 */
	private static final Rotation defaultRotation = new Rotation(0,30,0);
	@Override
	public Rotation getTint() {
		return defaultRotation;
	}
}
