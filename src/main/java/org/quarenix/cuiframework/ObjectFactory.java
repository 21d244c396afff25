/*
 * Creates the fresh objects that ObjectPool puts in its new slots.
 */
package org.quarenix.cuiframework;

public abstract class ObjectFactory
{
    public abstract Object create();
}
