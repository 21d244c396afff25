/*
 * Polled by PollingHandler, where a false result stops further polling.
 */
package org.quarenix.cuiframework;

public interface Repeatable
{
    public boolean shouldRepeat();
}
