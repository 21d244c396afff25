/*
 * Keeps a reusable array of objects made by an ObjectFactory, where the first size entries are
 * taken and the rest are free. take hands out the next free entry, and takeAt inserts one at a
 * chosen position. Releasing shifts later entries left and parks the freed object at the end after
 * reset, so taken entries stay packed and in order. Each take first grows the array by growBy
 * objects when it is full, or trims it once more than growBy slots have been spare for three
 * seconds.
 */
package org.quarenix.cuiframework;

import android.os.SystemClock;

public final class ObjectPool
{
    private ObjectFactory factory;
    /**
     * Must be positive, since it sizes every growth step and is a divisor in shrink.
     */
    private int growBy;
    private long lastShrinkTime;
    private Object[] items;
    private Object[] tmp;
    /**
     * Count of taken entries, which all sit at indices below size.
     */
    public int size;

    public ObjectPool(int growBy, ObjectFactory factory)
    {
        this.growBy=growBy;
        this.factory=factory;
        tmp=new Object[growBy];
        grow();
    }

    private void grow()
    {
        int oldSize=items!=null?items.length:0;
        int i;
        Object[] t=new Object[oldSize+growBy];

        if (items!=null)
        {
            System.arraycopy(items, 0, t, 0, oldSize);
        }
        items=t;

        for (i=0;i<growBy;i++)
        {
            tmp[i]=factory.create();
        }
        System.arraycopy(tmp, 0, items, items.length-growBy, growBy);

        for (i=0;i<growBy;i++)
        {
            // Emptied so the staging array keeps no reference to the pooled objects.
            tmp[i]=null;
        }
    }

    private void shrink()
    {
        assert(items!=null);
        long now= SystemClock.uptimeMillis();
        Object t[];

        if (items.length>size+growBy)
        {
            //only shrink once the pool has not been nearly full for 3 seconds
            if (now>lastShrinkTime+3000)
            {
                //newSize=smallest multiple of growBy greater than size
                int newSize=(size/growBy+1) * growBy;
                // Example: with growBy 5, size 7 and 20 slots, newSize is (7/5+1)*5=10, so the 10
                // spare objects past index 9 are dropped.
                t=new Object[newSize];
                System.arraycopy(items, 0, t, 0, newSize);
                items=t;
                lastShrinkTime=now;
            }
        }
        else //pool is nearly full: restart the shrink timer and grow when full
        {
            lastShrinkTime=now;
            if (size==items.length)
                grow();
        }
    }

    synchronized public Poolable take()
    {
        assert(items!=null);
        shrink();
        // shrink has just ensured that a free slot exists at index size.
        return (Poolable)items[size++];
    }
    
    synchronized public Poolable get(int index)
    {
        // No check against size, so an index at or above size returns a free object.
        return (Poolable)items[index];
    }
    
    /**
     * Matches through each item's equals with obj; walking backwards keeps unvisited indices valid
     * while releaseAt shifts later entries.
     */
    synchronized public void releaseMatching(Object obj)
    {
        //release from back to front
        for (int i=size-1;i>=0;i--)
            if (items[i].equals(obj))
               releaseAt(i);
    }

    synchronized public Poolable takeAt(int index)
    {
        assert(items!=null);
        shrink();
        // The last slot holds a free object because shrink left room. It moves to index while the
        // entries from index on shift right by one; index must be at most size to keep taken
        // entries packed.
        Object t=items[items.length-1];
        System.arraycopy(items, index, items, index+1, items.length-index-1);
        items[index]=t;
        size++;
        return (Poolable)items[index];
    }

    /**
     * Resets every object in the array, including ones that were already free.
     */
    synchronized public void releaseAll()
    {
        //release from back to front
        for (int i=items.length-1;i>=0;i--)
        {
            ((Poolable)items[i]).reset();
        }
        size=0;
    }

    synchronized public void releaseAt(int index)
    {
        Object x=items[index];
        
        if (index<items.length-1)
        {
            // Shifting the tail left keeps taken entries contiguous, and the released object
            // becomes the last free one.
            System.arraycopy(items, index+1, items, index, items.length-index-1);

            items[items.length-1]=x;
        }
        ((Poolable)x).reset();
        size--;
    }
}
