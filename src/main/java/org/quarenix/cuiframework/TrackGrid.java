/*
 * Stores one VertexBatch per target and track in a fixed 5 by 4 grid; PropertyAnimator reads one
 * whole target row on each transition.
 */
package org.quarenix.cuiframework;

final class TrackGrid {
    private final VertexBatch[][] tracks;

    TrackGrid() {
        tracks = new VertexBatch[5][4];
    }

    public VertexBatch getTrack(int targetIndex, int trackIndex) {
        return tracks[targetIndex][trackIndex];
    }

    public void clear() {
        for(int i = 0; i < 5; i++)
            for(int j = 0; j < 4; j++)
                this.tracks[i][j] = null;
    }

    public boolean setTrack(VertexBatch track, int targetIndex, int trackIndex) {
        VertexBatch existing = this.tracks[targetIndex][trackIndex];
        this.tracks[targetIndex][trackIndex] = track;
        // Compared by reference, so setting the same batch again reports no change.
        return existing != track;
    }
}
