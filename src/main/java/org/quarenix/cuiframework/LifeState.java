/*
 * Visual lifecycle stages. beginDestroy sets DESTROYING and destroyNow sets DESTROYED; Visual
 * treats anything but ALIVE as destroying.
 */
package org.quarenix.cuiframework;

enum LifeState {
    ALIVE, 
    DESTROYING, 
    DESTROYED;
}
