/*
 * Holds a VertexBatch and an int kind in final fields. VisualBinder reads both and passes them to
 * Visual.addToBatch.
 */
package org.quarenix.cuiframework;

public class DataChange
{
    private final VertexBatch changes;
    private final int changeKind;
    
    public DataChange(final VertexBatch changes, final int changeKind) {
        this.changes = changes;
        this.changeKind = changeKind;
    }
    
    public VertexBatch getChanges() {
        return this.changes;
    }
    
    public int getKind() {
        return this.changeKind;
    }
}
