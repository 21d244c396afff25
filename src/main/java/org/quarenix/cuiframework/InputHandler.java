/*
 * Receives input messages and returns whether each was consumed.
 */
package org.quarenix.cuiframework;

interface InputHandler
{
    public boolean onInput(InputMessage msg);
}
