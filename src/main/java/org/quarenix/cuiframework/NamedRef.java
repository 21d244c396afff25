package org.quarenix.cuiframework;

/**
 * A pair of touch point and object name.
 *
 */
public final class NamedRef {
    /**
     * The touch point
     */
    public Point point;

    /**
     * The class name of renderable to attach.
     */
    public String name;

    /**
     * Creates a <em>NamedRef</em> with the given point and object
     * name.
     *
     * @param point  The touch point.
     * @param name   The object class name.
     */
    public NamedRef(Point point, String name) {
        this.point = point;
        this.name = name;
    }

    /**
     * Creates a <em>NamedRef</em> with the given point and unknown class
     *
     * @param point The touch point.
     */
    public NamedRef(Point point) {
        // Leaves name null, which means the class is unknown.
        this.point = point;
    }
}
