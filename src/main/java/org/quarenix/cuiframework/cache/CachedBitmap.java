/*
 * Holds a cache bitmap, either its own or one borrowed from a parent CachedBitmap that it then
 * observes. Observers are held through weak references and receive invalidate when the content
 * changes, so a chain of proxies passes changes down. setBitmap and setParent swap the content,
 * evict drops it and reports the freed bytes, and release stops all further observer traffic. The
 * bitmap and parent fields change under the object's own lock and the observer list under its own.
 * Calls on the parent happen after the own lock is left. Content is serialized as a JPEG stream
 * through Externalizable.
 */
package org.quarenix.cuiframework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.quarenix.cuiframework.BitmapMemory;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CachedBitmap implements Externalizable, Prioritized {

    private CachedBitmap parent = null;
    private Bitmap bitmap = null;
    private boolean released = false;
    int observerCount = 0;

    private final ArrayList observers = new ArrayList();
    private WeakReference owner;

    final static int NOTIFY_OBSERVERS_INVALIDATE = 0;

    public CachedBitmap(Bitmap aContent, CacheObserver aOwner) {
        if (aContent == null) {
            throw new IllegalArgumentException("aContent");
        }
        setBitmap(aContent);
        owner = new WeakReference(aOwner);
    }

    /**
     * Starts with no bitmap of its own and registers itself as an observer of aProxy, so aProxy's
     * owner receives onObserverAdded.
     */
    public CachedBitmap(CachedBitmap aProxy, CacheObserver aOwner) {
        if (aProxy == null) {
            throw new IllegalArgumentException("aProxy");
        }
        setParent(aProxy);
        owner = new WeakReference(aOwner);
    }

    /**
     * Needed by Externalizable: deserialization builds the object here, then readExternal fills in
     * the bitmap. Such a bitmap has no owner.
     */
    public CachedBitmap() {
    }

    /**
     * Does nothing once released. invalidate on each observer runs while the observer list lock is
     * held, and a proxy observer passes it on to its own observers.
     */
    private void notifyObservers(int type) {
        if (!released) {
            synchronized (observers) {
                int size = observers.size();
                if (size != 0) {
                    for (int i = 0; i < size; ++i) {
                        Prioritized p = (Prioritized)((WeakReference)observers.get(i)).get();
                        // An observer collected without being removed leaves a null referent.
                        if (p == null) {
                            continue;
                        }
                        switch (type) {
                        case NOTIFY_OBSERVERS_INVALIDATE:
                            p.invalidate();
                        break;
                        default:
                            assert(false);
                        break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Afterwards notifyObservers, addObserver and removeObserver all return at once. So an evict
     * or setBitmap on a child of a released parent does not throw from removeObserver.
     */
    synchronized public void release() {
        released = true;
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * Recycles any previous own bitmap and detaches from the parent, so afterwards getBitmap
     * returns image itself.
     */
    public void setBitmap(Bitmap image) {
        CachedBitmap oldParent = null;

        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            bitmap = image;

            if (parent != null) {
                oldParent = parent;
                parent = null;
            }

        }

        if (oldParent != null) {
            oldParent.removeObserver(this);
        }

        // Observers are invalidated only after both locks are left.
        notifyObservers(NOTIFY_OBSERVERS_INVALIDATE);
    }

    /**
     * Passing null drops both the own bitmap and the parent, which leaves getBitmap returning
     * null.
     */
    public void setParent(CachedBitmap aProxy) {
        CachedBitmap oldParent = null;
        CachedBitmap newParent = null;

        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            } 

            oldParent = parent;
            parent = aProxy;
            newParent = parent;
        }

        if (oldParent != null) {
            oldParent.removeObserver(this);
        }

        if (newParent != null) {
            newParent.addObserver(this);
        }

        notifyObservers(NOTIFY_OBSERVERS_INVALIDATE);
    }

    /**
     * Duplicates are not checked. Adding the same observer twice stores two entries, and each
     * removeObserver call takes out only one of them.
     */
    public void addObserver(Prioritized aObserver) {

        if (!released) {

            synchronized (observers) {
                observers.add(new WeakReference(aObserver));
            }

            ((CacheObserver)owner.get()).onObserverAdded(this);
        }
    }

    /**
     * Follows the parent chain to the same Bitmap reference, so a recycle on the parent affects
     * this proxy too. The child lock is taken before the parent's.
     */
    synchronized public Bitmap getBitmap() {
        return parent != null ? parent.getBitmap() : bitmap;
    }

    /**
     * Matches the referent by identity. An observer that is not in the list causes an
     * IllegalStateException, thrown after the list lock is released.
     */
    public void removeObserver(Prioritized aObserver) {
        if (!released) {
            boolean removed = false;

            synchronized (observers) {
                int size = observers.size();
                for (int i = 0; i < size && !removed; ++i) {
                    if (((WeakReference)observers.get(i)).get() == aObserver) {
                        removed = true;
                        observers.remove(i);
                    }
                }
            }

            if (removed == false) {
                throw new IllegalStateException("aObserver not observing");
            }

            ((CacheObserver)owner.get()).onObserverRemoved(this);
        }
    }

    @Override
    public void invalidate() {
        notifyObservers(NOTIFY_OBSERVERS_INVALIDATE);    
    }

    /**
     * Highest priority among observers, or 0 with none; an entry whose referent was collected
     * is skipped.
     */
    @Override
    public int getPriority() {
        int priority = 0;

        synchronized (observers) {
            int size = observers.size();
            for (int i = 0; i < size; ++i) {
                Prioritized p = (Prioritized)((WeakReference)observers.get(i)).get();
                if (p != null) {
                    priority = Math.max(priority, p.getPriority());
                }
            }
        }

        return priority;
    }

    /**
     * Counts only the own bitmap field, never a parent's.
     */
    synchronized public long getSize() {
        return BitmapMemory.estimateBytes(bitmap);
    }

    /**
     * True only for an own bitmap. A proxy whose parent holds one still reports false.
     */
    public boolean isLoaded() {
        return bitmap != null;
    }

    /**
     * Returns the bytes freed by recycling the own bitmap, and 0 for a proxy or an empty entry.
     * The parent link is also dropped, but observers are not notified.
     */
    public long evict() {
        CachedBitmap oldParent = null;
        long size = 0;

        synchronized (this) {
            if (parent != null) {
                oldParent = parent;
            }

            parent = null;

            if (bitmap != null) {
                // Read before recycle, while the bitmap still has its dimensions.
                size = getSize();
                bitmap.recycle();
                bitmap = null;
            }
        }

        if (oldParent != null) {
            oldParent.removeObserver(this);
        }
        return size;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Decodes straight from the object stream through the InputStream adapter. Data that does
        // not decode ends in an IOException.
        bitmap = BitmapFactory.decodeStream(new ObjectInputAdapter(in));
        if (bitmap == null) {
            throw new IOException("Failed to decode bitmap");
        }  
    }

    @Override
    public void writeExternal(ObjectOutput out) {
        // Writes the own bitmap as JPEG at quality 75. A proxy or empty entry writes no bytes.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, new ObjectOutputAdapter(out));
        }
     }
}
