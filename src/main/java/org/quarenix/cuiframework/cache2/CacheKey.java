package org.quarenix.cuiframework.cache2;

import android.webkit.MimeTypeMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A key's hash is fixed at construction, so equal keys must be built from values that hash alike.
 */
public abstract class CacheKey
{
	public final int hash;
	protected boolean reflected = false;
	
	protected CacheKey(int hash)
	{
		this.hash = hash;
	}
	
	public CacheKey copy()
	{
		CacheKey copy = createCopy();
		// The copy carries over the reflection flag, because isSameState treats keys with different
		// reflection flags as unequal.
		copy.reflected = reflected;
		return copy;
	}
	
	public abstract CacheItem createItem(MimeTypeMap mimeTypeMap);
	
	public CacheItem createSizedItem(MimeTypeMap mimeTypeMap, int size)
	{
		CacheItem result = createItem( mimeTypeMap );
		// The new item takes the key's reflection flag and the requested size, so both count in the
		// item's equality. A key with no item, such as a string key, gives null.
		if (result != null)
		{
			result.setReflected(reflected);
			result.setSize(size);
		}
		return result;
	}

	private ArrayList listeners = new ArrayList();
	
	public void addListener(Listener listener)
	{
		// Listeners are held weakly, so registering one does not keep it alive.
		WeakReference weakRef = new WeakReference(listener);
		synchronized(listeners)
		{
			listeners.add(weakRef);
		}
	}
	
	public void setReflected(boolean reflected)
	{
		this.reflected = reflected;
	}
	
	protected abstract CacheKey createCopy();

	public boolean isSameState(CacheKey cacheKey)
	{
		return this.reflected == cacheKey.reflected;
	}

	public void removeListener(Listener listener)
	{
		synchronized (listeners)
		{
			// The scan runs from the end, so the most recently added matching registration is
			// removed first.
			for (int i = (listeners.size() - 1); i >= 0; --i)
			{
				WeakReference weakRef = (WeakReference)listeners.get(i);
				if (weakRef.get() == listener)
				{
					listeners.remove(i);
					return;
				}
			}
			// Removing a listener that was never added is a programming error.
			throw new AssertionError();
		}
	}

	public void notifyListeners()
	{
		synchronized (listeners)
		{
			for (int i = (listeners.size() - 1); i >= 0; --i)
			{
				WeakReference weakRef = (WeakReference)listeners.get(i);
				Listener listener = (Listener)weakRef.get();
				// A collected listener leaves a null referent in the list, and is skipped.
				if (listener != null)
					listener.onChanged();
			}
		}
	}

	@Override
	public abstract boolean equals(Object o);

	@Override
	public final int hashCode()
	{
		return hash;
	}	
}
