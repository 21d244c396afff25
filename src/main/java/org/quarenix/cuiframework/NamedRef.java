package org.quarenix.cuiframework;

/**
 * A pair of handle and object name.
 *
 */
public final class NamedRef {
    /**
     * Handle to attach
     */
    public Point handle;

    /**
     * The class name of renderable to attach.
     */
    public String name;

    /**
     * Creates a <em>NamedRef</em> with the given handle and object
     * name.
     *
     * @param handle The object
     * @param name   The object class name.
     */
    public NamedRef(Point handle, String name) {
        this.handle = handle;
        this.name = name;
    }

    /**
     * Creates a <em>NamedRef</em> with the given handle and unknown class
     *
     * @param handle The handle.
     */
    public NamedRef(Point handle) {
        // Leaves name null, which means the class is unknown.
        this.handle = handle;
    }
}
