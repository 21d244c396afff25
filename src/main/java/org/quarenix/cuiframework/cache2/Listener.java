/*
 * Callback that CacheKey.notifyListeners invokes when a key's value changes.
 */
package org.quarenix.cuiframework.cache2;

public interface Listener
{
	public void onChanged();
}
