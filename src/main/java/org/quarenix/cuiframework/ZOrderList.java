/*
 * Collects visuals with their depth during a frame, keeps them sorted by ascending depth as they
 * are inserted, then draws them in that order and empties the list. Entries are reusable
 * DepthEntry objects in an array whose capacity grows in steps of 10 to follow the number of
 * registered visuals and shrinks after a quiet period. Array access takes lock, which grow and
 * prune take again while add or register already hold it.
 */
package org.quarenix.cuiframework;

import android.os.SystemClock;
import android.util.Log;

final class ZOrderList {
    /**
     * Slots below count hold this frame's entries sorted by depth; later slots are blank and
     * reused.
     */
    private DepthEntry[] items;
    // grow and prune replace items, so the lock is a separate object that is never replaced
    private final Object lock = new Object();
    /**
     * Entries queued this frame, set back to zero by each draw.
     */
    private int count = 0;
    /**
     * Visuals registered through register and unregister; prune sizes the array by it.
     */
    private int visualCount = 0;
    private long lastPruneTime = 0;

    public ZOrderList() {
        items = new DepthEntry[10];
        for(int i = 0; i < 10; ++i) {
            this.items[i] = new DepthEntry();
        }
    }

    /**
     * Keeps existing entries in place and appends 10 new blank ones.
     */
    private void grow() {
        synchronized (lock) {
            int oldLength = (items != null) ? items.length : 0;
            DepthEntry[] newList = new DepthEntry[oldLength + 10];

            if(items != null) {
                System.arraycopy(items, 0, newList, 0, oldLength);
            }
            items = newList;
            for(int i = oldLength; i < oldLength + 10; ++i) {
                items[i] = new DepthEntry();
            }
        }
    }

    /**
     * Shrinks at most once per 3000 ms when capacity exceeds need by more than 10; e.g. 23 visuals
     * gives 30 slots, or more while this frame has queued more entries than that.
     */
    private void prune() {
        long time = SystemClock.uptimeMillis();
        synchronized (lock) {
            if(items.length > visualCount + 10) {
                if (time > lastPruneTime + 3000) {
                    int newSize = ((Math.max(visualCount, count) / 10) + 1) * 10;
                    DepthEntry[] newList = new DepthEntry[newSize];
                    // newSize is above both visualCount and count, so every queued entry survives
                    // the copy.
                    System.arraycopy(items, 0, newList, 0, newSize);
                    items = newList;
                    lastPruneTime = time;
                }
            } else {
                // Restarting the timer here means shrinking waits 3000 ms after capacity was last
                // tight.
                lastPruneTime = time;
                // Grows once every slot is claimed by a registered visual.
                if (visualCount == items.length)
                    grow();
            }
        }
    }

    /**
     * Shifts entries from targetIndex up one slot and reuses the last slot's object there, so the
     * last slot must be blank; add grows first to ensure that. E.g. count 3, index 1: entries 1
     * and 2 move to 2 and 3.
     */
    public DepthEntry takeAt(int targetIndex) {
        synchronized (lock) {
            DepthEntry blank = items[items.length - 1];
            System.arraycopy(items, targetIndex, items, targetIndex + 1, items.length - targetIndex - 1);
            items[targetIndex] = blank;
            ++count;
            return items[targetIndex];
        }
    }

    public void register() {
        ++visualCount;
        prune();
    }

    public void add(Visual visual, float depth) {
        synchronized (lock) {
            // A fading visual is queued without being registered, so a frame can queue more
            // visuals than the registered count gave room for.
            if (count == items.length) {
                grow();
            }
            boolean itemWasAssigned = false;
            if (count != 0) {
                for(int i = 0; i < count; ++i) {
                    DepthEntry entry = items[i];
                    if (entry != null) {
                        // The first deeper entry takes the new one's place, so equal depths keep
                        // their insertion order. E.g. depths 1, 3: adding 2 goes to index 1;
                        // adding another 3 goes after the existing 3.
                        if (depth < entry.depth) {
                            DepthEntry targetEntry = takeAt(i);
                            if (targetEntry != null) {
                                targetEntry.set(visual, depth);
                            } else {
                                Log.e("Quarenix", "new Z order list item was null");
                            }
                            itemWasAssigned = true;
                            break;
                        }
                    } else {
                        Log.e("Quarenix", "Existing Z order list item was null");
                        // The visual is dropped for this frame rather than queued next to a null
                        // slot.
                        return;
                    }
                }

                if (!itemWasAssigned) {
                    items[count++].set(visual, depth);
                }
            } else {
                // With nothing queued the first slot is used directly.
                DepthEntry entry = items[0];
                ++count;
                entry.set(visual, depth);
            }
        }
    }

    public void draw(GlRenderer pass) {
        synchronized (lock) {
            // If count ran past the array, nothing is drawn and entries are not reset; only count
            // is zeroed.
            if (count <= items.length) {
                for (int i = 0; i < count; ++i) {
                    if (items[i] != null && items[i].visual != null) {
                        items[i].visual.drawDeferred(pass);
                    } else {
                        Log.e("quarenix", "Z order draw problem");
                    }
                }
                // Resetting drops the visual references held by the drawn entries.
                clearItems();
            } else
                Log.e("Quarenix", "zorder drawAndClearList - used count " + count + " greater than length " +
                        items.length + " registered visuals: " + visualCount);
            count = 0;
        }
    }

    public void unregister() {
        --visualCount;
        prune();
    }

    public void clearItems() {
        synchronized (lock) {
            // Null slots are skipped.
            for (int i = count - 1; i >= 0; --i) {
                if (items[i] != null)
                    items[i].reset();
            }
            count = 0;
        }
    }
}
