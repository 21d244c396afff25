/*
 * Creates the empty PoolItem holders that fill VisualPool's three object pools.
 */
package org.quarenix.cuiframework;

class PoolFactory extends ObjectFactory {
	@Override
	public java.lang.Object create() {
		return new PoolItem();
	}
}
