/*
 * Animates nine float slots of a LayoutState (position, rotation, size, weight) as four tracks,
 * each driven by a VertexBatch of timed segments taken from a grid by target and track index.
 * transitionTo switches every track to one target's batches and fixes where each slot starts;
 * applyState then sets where each slot ends and marks it animating from its first segment, or
 * settles it at once when its track has no batch. The fill and sample methods interpolate by time
 * since the last transition, caching results per track and timestamp, and move per-slot stamps
 * forward as segments finish.
 */
package org.quarenix.cuiframework;

import java.lang.ref.WeakReference;

final class PropertyAnimator {
    private final TrackGrid grid = new TrackGrid();
    /**
     * Batch each track animates with, installed by transitionTo; null makes that track jump
     * straight to its target.
     */
    private VertexBatch[] currentTracks = new VertexBatch[4];
    /**
     * Batch each track had at its last applyTrack.
     */
    private VertexBatch[] previousTracks = new VertexBatch[4];
    // Value slots: position 0-2, rotation 3-5, size 6-7, weight 8.
    private int[] trackSizes = { 3, 3, 2, 1 };

    /**
     * Value each slot's current segment starts from; computeSegment moves it forward as segments
     * finish.
     */
    private final float[] startValues = new float[9];
    /**
     * Target value of each slot, set by applyState.
     */
    private final float[] values = new float[9];
    // A stamp of -1 marks a value that is not animating.
    private final float[] stamps = new float[9];

    /**
     * Per-slot results from the last interpolation of each track.
     */
    private final float[] interpolated = new float[9];
    /**
     * Time each track was last interpolated at; -1 forces the next call to recompute.
     */
    private final long[] lastTimes = new long[4];
    /**
     * Scratch buffer: interpolate leaves up to three results here and applyState reuses it for new
     * targets, so read it before the next call.
     */
    private final float[] outputs = new float[3];
    /**
     * Time of the last transition; computeSegment measures elapsed time from it.
     */
    private long lastTime;
    private final LayoutState state;
    private WeakReference owner;

    public PropertyAnimator(Source source) {
        this.state = new LayoutState();
        this.owner = new WeakReference<Source>(source);
        for (int i = 0; i < this.stamps.length; i++)
            this.stamps[i] = -1.0f;

        for (int i = 0; i < this.lastTimes.length; i++) {
            this.lastTimes[i] = -1L;
        }
    }

    private static float lerp(float a, float b, float s) {
        return (b - a) * s + a;
    }

    private void applyTrack(int start, int trackIndex, float[] v) {
        boolean runOnce = this.currentTracks[trackIndex] == this.previousTracks[trackIndex];
        applyValues(start, this.trackSizes[trackIndex], v, this.currentTracks[trackIndex], runOnce);
        this.previousTracks[trackIndex] = this.currentTracks[trackIndex];
    }

    /**
     * Sets the end values from newValues, from the tail painter, or to zero when fillCount is 1;
     * any other nonzero fillCount keeps the old ends. With no track, start and end both take
     * newValues and the slots stop animating, so the change shows at once.
     */
    private void applyValues(int start, int count, float[] newValues, VertexBatch track, boolean runOnce) {
        if(null == track) {
            for(int i = 0; i < count; ++i) {
                this.startValues[start + i] = (this.values[start + i] = newValues[i]);
                this.stamps[start + i] = -1.0f;
            }
            return;
        }

        final Painter painter = track.tailPainter;
        if (painter != null) {
            // The painter gets a LayoutState built from start values, or from end values for
            // tracks without a batch.
            painter.paint(this.buildState(), this.values, start);
        } else {
            int fillCount = track.fillCount;
            if(fillCount != 0) {
                if(fillCount == 1) {
                    for(int i = start; i < start + count; i++) {
                        this.values[i] = 0.0F;
                    }
                }
            } else {
                assert count <= newValues.length;

                for(int i = 0; i < count; ++i) {
                    this.values[start + i] = newValues[i];
                }
            }
        }

        // Stamp 0 restarts each slot at the first segment.
        for(int i = start; i < start + count; ++i) {
            this.stamps[i] = 0.0F;
        }
    }

    private synchronized void interpolate(long milliseconds, int start, int count, int trackIndex) {
        VertexBatch track = this.currentTracks[trackIndex];
        // Copying the end values first makes a track with no batch report its targets.
        for(int i = 0; i < count; ++i) {
            this.outputs[i] = this.values[i + start];
        }
        if(track == null) {
            return;
        }
        long lastTime = this.lastTimes[trackIndex];
        // A second sample of the same track at the same time reuses the cached results.
        if((lastTime != milliseconds) || (lastTime == -1L)) {
            for(int i = 0; i < count; ++i) {
                int n = start + i;
                this.interpolated[i + start] = computeSegment(track, this.startValues[n], this.values[n], this.lastTime, milliseconds, i, this.stamps[n], n);
            }
            this.lastTimes[trackIndex] = milliseconds;
        }

        for(int i = 0; i < count; ++i) {
            this.outputs[i] = this.interpolated[i + start];
        }

    }

    /**
     * track is the new track; currentTracks[trackIndex] still holds the running one, so refresh
     * reads the shown value along the segments it was animating on.
     */
    private void evaluate(long milliseconds, boolean runOnce, int start, int size, int trackIndex, VertexBatch track) {
        if(track == null) {
            return;
        } else {
            Painter painter = track.headPainter;
            // runOnce continues from the value now shown, ignoring the new track's start settings.
            if(runOnce) {
                this.refresh(milliseconds, start, size, trackIndex);
            } else if(painter == null) {
                // fillStart 0 also starts from the shown value; 1 starts from zero.
                switch(track.fillStart) {
                    case 0:
                        this.refresh(milliseconds, start, size, trackIndex);
                        break;
                    case 1:
                        for(int i = start; i < start + size; i++) {
                            this.startValues[i] = 0.0F;
                        }
                        break;
                    default:
                        assert false;
                }
            } else {
                // A head painter writes the start values from the owner's stored layout.
                painter.paint(((Source)owner.get()).getSource(), this.startValues, start);
            }
        }
    }

    /**
     * Restarts the clock for every track and invalidates their cached samples.
     */
    private void reset(long milliseconds) {
        this.lastTime = milliseconds;

        for(int i = 0; i < this.lastTimes.length; ++i) {
            this.lastTimes[i] = -1L;
        }

    }

    /**
     * Copies the value shown at this time into the start values, so the next animation begins
     * where the current one is.
     */
    private void refresh(long milliseconds, int start, int size, int trackIndex) {
        this.interpolate(milliseconds, start, size, trackIndex);

        for(int i = 0; i < size; ++i) {
            this.startValues[start + i] = this.outputs[i];
        }

    }

    /**
     * Reuses one LayoutState object; the int casts truncate, so 12.9 becomes 12.
     */
    private LayoutState buildState() {
        state.position.x = (int)startValues[0];
        state.position.y = (int)startValues[1];
        state.position.depth = startValues[2];
        if(currentTracks[1] != null) {
            state.rotation.x = (int)startValues[3];
            state.rotation.y = (int)startValues[4];
            state.rotation.z = (int)startValues[5];
        } else {
            state.rotation.x = (int)values[3];
            state.rotation.y = (int)values[4];
            state.rotation.z = (int)values[5];
        }
        if(currentTracks[2] != null) {
            state.size.height = (int)startValues[7];
            state.size.width = (int)startValues[6];
        } else {
            state.size.height = (int)values[7];
            state.size.width = (int)values[6];
        }
        if(currentTracks[3] != null) {
            state.weight = (int)startValues[8];
        } else {
            state.weight = (int) values[8];
        }

        return state;
    }

    /**
     * Segments are entry.type long and are summed from the transition time; those below the stamp
     * are skipped but still counted. E.g. lengths 100 and 200, elapsed 150, stamp 0, start 0, end
     * 10, params[prop] 0.5: segment 0 ends at 100, so start becomes 5 and the stamp 1; segment 1
     * then covers 150 with a delay of 50 out of 200. Past the last segment the slot settles at end
     * with stamp -1.
     */
    public float computeSegment(VertexBatch track, float start, float end, long timeStart, long timeEnd, int prop, float stamp, int globalIndex) {
        long time = timeEnd - timeStart;

        if(stamp == -1.0f)
            return end;

        assert time >= 0;
        int count = track.primitives.size();
        int t = 0;
        float result = end;
        boolean inSegment = false;
        int i;
        for(i = 0; i < count; i++) {
            VertexEntry entry = (VertexEntry) track.primitives.get(i);
            int segmentLength = entry.type;
            int newT = t + segmentLength;
            // Segments before the stamp have already been passed.
            if(i >= stamp) {
                if(time <= newT) {
                    int delay = (int)(time - t);
                    assert delay >= 0;
                    float interpolatedFraction = entry.interpolator.interpolate(start, end, delay, segmentLength, prop);
                    result = lerp(start, interpolatedFraction, entry.params[prop]);
                    inSegment = true;
                    break;
                }

                start = lerp(start, end, entry.params[prop]);
                // Recording the finished segment lets later samples start after it.
                this.setTarget(globalIndex, start, i + 1);
            }

            t = newT;
        }

        if(!inSegment) {
            // Also reached when the batch has no segments, which settles the slot at once.
            this.setTarget(globalIndex, end, -1);
        }

        return result;
    }

    public synchronized int sample(long milliseconds) {
        // Weight is slot 8 on track 3; the float is truncated to int.
        this.interpolate(milliseconds, 8, 1, 3);
        return (int)this.outputs[0];
    }

    public void setTarget(int index, float value, int stamp) {
        // A stamp of -1 settles the slot and marks it not animating.
        assert stamp > 0 || stamp == -1;

        // While animating, stamps must strictly increase.
        assert stamp == -1 || this.stamps[index] < stamp;

        this.startValues[index] = value;
        this.stamps[index] = stamp;
    }

    /**
     * Each track's start values are computed while currentTracks still holds the old batch, so a
     * refresh samples the old animation; only then is the new batch installed and the clock
     * restarted.
     */
    public void transitionTo(int targetIndex, boolean runOnce, long milliseconds) {
        int valueOffset = 0;
        for(int i = 0; i < this.currentTracks.length; i++) {
            VertexBatch track = this.grid.getTrack(targetIndex, i);
            this.evaluate(milliseconds, runOnce, valueOffset, this.trackSizes[i], i, track);
            this.currentTracks[i] = track;
            valueOffset += this.trackSizes[i];
        }
        this.reset(milliseconds);
    }

    public synchronized void fillPosition(long milliseconds, Point position) {
        this.interpolate(milliseconds, 0, 3, 0);
        position.x = (int)this.outputs[0];
        position.y = (int)this.outputs[1];
        position.depth = this.outputs[2];
    }

    public synchronized void fillRotation(long milliseconds, Rotation rotation) {
        this.interpolate(milliseconds, 3, 3, 1);
        rotation.x = (int)this.outputs[0];
        rotation.y = (int)this.outputs[1];
        rotation.z = (int)this.outputs[2];
    }

    public synchronized void fillSize(long milliseconds, Size size) {
        this.interpolate(milliseconds, 6, 2, 2);
        size.width = (int)this.outputs[0];
        size.height = (int)this.outputs[1];
    }

    /**
     * Each group is written into outputs just before its applyTrack. VisibilityController.advance
     * calls this and transitionTo inside synchronized(animator), the monitor the synchronized
     * sampling methods take.
     */
    public void applyState(LayoutState state) {
        Point position = state.position;

        this.outputs[0] = position.x;
        this.outputs[1] = position.y;
        this.outputs[2] = position.depth;

        this.applyTrack(0, 0, this.outputs);

        Rotation rotation = state.rotation;
        this.outputs[0] = rotation.x;
        this.outputs[1] = rotation.y;
        this.outputs[2] = rotation.z;

        this.applyTrack(3, 1, this.outputs);

        this.outputs[0] = state.weight;

        this.applyTrack(8, 3, this.outputs);

        Size size = state.size;
        this.outputs[0] = size.width;
        this.outputs[1] = size.height;

        this.applyTrack(6, 2, this.outputs);
    }

    /**
     * Stamps return to -1 only when a track has no batch or a sample runs past the last segment,
     * so this stays true until something samples after the animation ends.
     */
    public boolean isAnimating() {
        boolean isAnimating = false;
        for (float stamp : this.stamps) {
            if (stamp != -1.0F) {
                isAnimating = true;
                break;
            }
        }
        return isAnimating;
    }

    /**
     * True when the grid slot now holds a different batch.
     */
    public boolean setTrack(VertexBatch batch, int targetIndex, int trackIndex) {
        return this.grid.setTrack(batch, targetIndex, trackIndex);
    }

    public void clearTracks() {
        this.grid.clear();
    }
}
