/*
 * Supplies the root widget, whose name SceneManager uses to choose a node group when several are
 * registered.
 */
package org.quarenix.cuiframework;

interface RootProvider
{
	Widget getRoot();
}
