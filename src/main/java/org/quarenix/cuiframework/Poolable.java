/*
 * Base for pooled objects; reset clears one when its pool releases it.
 */
package org.quarenix.cuiframework;

public abstract class Poolable
{
    public abstract void reset();
}
