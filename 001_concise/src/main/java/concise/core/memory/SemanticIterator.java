/*
 * Walks a chain of objects in a SemanticMemory, moving from the current position to the entry
 * stored under nextFieldId on each call to next. Each step yields the position itself or, when
 * dataFieldId is given, the entry stored under that field. When linkTypeId is given, the walk
 * continues only while the position's link type matches. hasNext and next apply the same checks.
 */
package concise.core.memory;

import java.util.Iterator;

public class SemanticIterator implements Iterator<Integer> {

    private SemanticMemory sm;
    private int nextFieldId;
    private Integer dataFieldId;
    private Integer posHandleId;
    private Integer linkTypeId;

    public SemanticIterator(SemanticMemory sm, int posHandleId, int nextFieldId, Integer dataFieldId, Integer linkTypeId) {
        this.sm = sm;
        this.posHandleId = posHandleId;
        this.nextFieldId = nextFieldId;
        this.dataFieldId = dataFieldId;
        this.linkTypeId = linkTypeId;
    }

    @Override
    public boolean hasNext() {
        // If sm.getEntry yields null during next, the walk ends here.
        if (posHandleId == null) {
            return false;
        }
        if (dataFieldId != null) {
            SimpleSem s = sm.getSem(posHandleId, dataFieldId);
            if (s == null) {
                return false;
            }
        }
        if (linkTypeId == null) {
            return true;
        }
        // field 1 holds the link type of the current position
        SimpleSem s = sm.getSem(posHandleId, 1);
        return s != null && s.getEntry() == linkTypeId;
    }

    @Override
    public Integer next() {
        int objectId;
        // Returns null without advancing, rather than throwing, when the position has no data
        // entry or has the wrong link type. Example: from position 10 with data field 4, the entry
        // of (10,4) is returned and the position moves to the entry of (10, nextFieldId).
        if (posHandleId == null) {
            return null;
        }
        if (dataFieldId != null) {
            SimpleSem s = sm.getSem(posHandleId, dataFieldId);
            if (s == null) {
                return null;
            } else {
                objectId = s.getEntry();
            }
        } else {
            objectId = posHandleId;
        }
        if (linkTypeId != null) {
            SimpleSem s = sm.getSem(posHandleId, 1);
            if (s == null || s.getEntry() != linkTypeId) {
                return null;
            }
        }
        posHandleId = sm.getEntry(posHandleId, nextFieldId);
        return objectId;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
