package org.quarenix.cuiframework;

/**
 * Change-kind pair {3, 4} that ScaledVisual.setAnchor passes to applyOrder.
 */
public final class DataChangeKinds {
    /**
     * The array is public and mutable, so writes to it are seen by every user.
     */
    public static final int[] dataChangeKinds;
    
    static {
        dataChangeKinds = new int[] { 3, 4 };
    }
}
