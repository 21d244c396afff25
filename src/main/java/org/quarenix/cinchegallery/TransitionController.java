/*
 * Builds a fixed set of 300-tick animation batches once and, for each transition event, queues on
 * the given renderer the slide and fade or zoom batches that match the item's index. Slide batches
 * paint through the two SideRotation painters, and fade and zoom batches through SidePosition
 * painters for sides 0 and 1. Each slide or fade in batch sets its painter as the tail painter and
 * each out batch as the head painter. Index 10000 queues the two overlay batches instead.
 */
package org.quarenix.cinchegallery;

import org.quarenix.cuiframework.VertexBatch;
import org.quarenix.cuiframework.DataChangeListener;
import org.quarenix.cuiframework.Animatable;
import org.quarenix.motion.LinearInterpolator;
import org.quarenix.motion.SideRotation;
import org.quarenix.motion.SidePosition;

public class TransitionController implements DataChangeListener
{
	private final LinearInterpolator linear = new LinearInterpolator();

	private final VertexBatch slideLeftIn = new VertexBatch();
	private final VertexBatch slideLeftOut = new VertexBatch();
	private final VertexBatch slideRightIn = new VertexBatch();
	private final VertexBatch slideRightOut = new VertexBatch();

	private final SideRotation sideZero = new SideRotation(0);
	private final SideRotation sideOne = new SideRotation(1);

	private final VertexBatch fadeInFront = new VertexBatch(); 
	private final VertexBatch fadeOutFront = new VertexBatch(); 
	private final VertexBatch fadeInBack = new VertexBatch(); 
	private final VertexBatch fadeOutBack = new VertexBatch(); 

	private final SidePosition fadePositionFront = new SidePosition(0, 150);
	private final SidePosition fadePositionBack = new SidePosition(1, 150);

	private final int layerCount = 2;
	private final VertexBatch zoomInFront = new VertexBatch();
	private final VertexBatch zoomInBack = new VertexBatch();
	private final VertexBatch zoomOutFront = new VertexBatch();
	private final VertexBatch zoomOutBack = new VertexBatch();
	private final SidePosition zoomPositionFront = new SidePosition(0, 750);
	private final SidePosition zoomPositionBack = new SidePosition(1, 750);

	private final VertexBatch overlay = new VertexBatch();
	private final VertexBatch overlayTint = new VertexBatch();

	private final int duration = 300;

	
	public TransitionController()
	{		
		// Every batch shares the one linear interpolator with a 300 tick primitive; only the
		// painters differ.
		slideLeftIn.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		slideLeftIn.tailPainter = sideZero;

		slideRightIn.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		slideRightIn.tailPainter = sideOne;

		slideLeftOut.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		slideLeftOut.headPainter = sideZero;

		slideRightOut.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		slideRightOut.headPainter = sideOne;
		
		fadeInFront.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		fadeInFront.tailPainter = fadePositionFront;
		
		fadeInBack.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		fadeInBack.tailPainter = fadePositionBack;

		fadeOutFront.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		fadeOutFront.headPainter = fadePositionFront;
		
		fadeOutBack.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		fadeOutBack.headPainter = fadePositionBack;
		
		zoomInFront.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		zoomInFront.tailPainter = zoomPositionFront;
		
		zoomOutFront.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		zoomOutFront.tailPainter = zoomPositionBack;
		
		zoomInBack.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		zoomInBack.headPainter = zoomPositionFront;
		
		zoomOutBack.addPrimitive(duration, linear, new float[] { 1, 1, 1});
		zoomOutBack.headPainter = zoomPositionBack;
		
		overlay.addPrimitive(duration, linear, new float[] {1});
		overlay.fillStart = 1;
		
		// Two steps run in turn: 300 ticks towards 0.5, then duration >> 1 = 150 ticks towards 1.
		overlayTint.addPrimitive(duration, linear, new float[] {0.5f});
		overlayTint.addPrimitive(duration >> 1, linear, new float[] {1});
		overlayTint.fillCount = 1;
		
	}
	
	/**
	 * Queues the batches for the item at the given index, swapping in a zoom
	 * batch for certain transition tag combinations.
	 */
	@Override
	public void onTransition(int index, Animatable renderer, int[] transitionTags)
	{
		VertexBatch dinFront = this.fadeInFront;
		VertexBatch dinBack = fadeInBack;
		VertexBatch dOutFront = this.fadeOutFront;
		VertexBatch dOutBack = fadeOutBack;
		
		// Reads the first two tags, so the array needs at least two entries. Tags 2 then 1 swap
		// the back fade-out for zoomOutBack, and tags 1 then 2 swap the back fade-in for
		// zoomOutFront. Any other pair keeps the fades, and the front batches are never swapped.
		if(transitionTags[0] == 2 && transitionTags[1] == 1)
		{
			dOutBack = zoomOutBack;
		}
		else if (transitionTags[0] == 1 && transitionTags[1] == 2)
		{
			dinBack = zoomOutFront;
		}
		
				
		// Indexes 0 and 1 queue out batches with second argument 1, and indexes 2 and 3 queue in
		// batches with second argument 2. Each queues a slide with third argument 1 and a fade or
		// zoom with third argument 0. Any index not listed queues nothing.
		switch(index)
		{
		case 0:
		{
			renderer.addToBatch(slideRightOut, 1, 1);
			renderer.addToBatch(dOutBack, 1, 0);
			break;
		}
		case 1:
		{
			renderer.addToBatch(slideLeftOut, 1, 1);
			renderer.addToBatch(dOutFront, 1, 0);
			break;
		}
		case 2:
		{
			renderer.addToBatch(slideRightIn, 2, 1);
			renderer.addToBatch(dinBack, 2, 0);
			break;
		}
		case 3:
		{
			renderer.addToBatch(slideLeftIn, 2, 1);
			renderer.addToBatch(dinFront, 2, 0);
			break;
		}
		case 10000:
		{
			// As the last case it needs no break.
			renderer.addToBatch(overlay, 1, 3);
			renderer.addToBatch(overlayTint, 2, 3);
		}
		}
	}
}
