/*
 * Supplies a LayoutState through getSource.
 */
package org.quarenix.cuiframework;

interface Source
{
    public LayoutState getSource();
}
