/*
 * Named description of a visual: its class, its name, and an untyped property map that
 * VisualBinder reads by string key.
 */
package org.quarenix.cuiframework;

import java.util.HashMap;

public class VisualDescriptor {

    public final Class type;
    public HashMap properties;
    public final String name;

    public VisualDescriptor(final String name, final Class type) {
        this.properties = new HashMap();
        this.type = type;
        this.name = name;
    }
}
