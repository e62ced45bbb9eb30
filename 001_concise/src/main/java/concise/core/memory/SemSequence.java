/*
 * A Sem with an explicit array of handle ids leading to its field and entry; it prints, compares
 * and hashes using all three parts.
 */
package concise.core.memory;

import java.util.Arrays;

public class SemSequence extends Sem {

    private int[] handles;

    public SemSequence(int[] handles, int field, int entry) {
        super(field, entry);
        this.handles = handles;
    }

    public SemSequence(int... handlesAndFieldAndEntry) {
        // The last two values are the field and the entry, and the rest are handles: (5,6,7,8)
        // gives handles [5,6], field 7, entry 8. Fewer than two values make Arrays.copyOfRange
        // throw IllegalArgumentException, and exactly two give empty handles.
        this(Arrays.copyOfRange(handlesAndFieldAndEntry, 0, handlesAndFieldAndEntry.length - 2), handlesAndFieldAndEntry[handlesAndFieldAndEntry.length - 2], handlesAndFieldAndEntry[handlesAndFieldAndEntry.length - 1]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int objId : handles) {
            sb.append(objId).append(".");
        }
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public int[] getHandles() {
        return handles;
    }

    public void setHandles(int[] handles) {
        this.handles = handles;
    }

    @Override
    public boolean isValid() {
        // Requires at least one handle, so a sequence built from only a field and an entry is not
        // valid.
        return handles.length > 0 && super.isValid();
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o) && o instanceof SemSequence) {
            return Arrays.equals(((SemSequence) o).handles, this.handles);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + getField();
        hash = 53 * hash + getEntry();
        hash = 53 * hash + Arrays.hashCode(this.handles);
        return hash;
    }
}
