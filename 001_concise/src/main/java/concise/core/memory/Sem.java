/*
 * Base for a stored fact that links a field id to an entry id, with subclasses supplying the
 * handle ids that lead to it. A zero field or entry marks the fact as not valid.
 */
package concise.core.memory;

import concise.session.Session;

public abstract class Sem {

    private int field;
    private int entry;

    protected Sem(int field, int entry) {
        this.field = field;
        this.entry = entry;
    }

    @Override
    public String toString() {
        return getField() + "=" + getEntry();
    }

    public int getField() {
        return field;
    }

    public int getEntry() {
        return entry;
    }

    public abstract int[] getHandles();

    /**
     * Returns null when there are no handles, so a caller has to check before unboxing.
     */
    public Integer getLastHandle() {
        int[] handles = getHandles();
        if (handles != null && handles.length > 0) {
            return handles[handles.length - 1];
        } else {
            return null;
        }
    }

    public void setField(int field) {
        this.field = field;
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    public boolean isValid() {
        return field != 0 && entry != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only field and entry are compared here; SemSequence adds the handle check.
        if (o instanceof Sem) {
            Sem s = (Sem) o;
            return s.field == this.field && s.entry == this.entry;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.field;
        hash = 97 * hash + this.entry;
        return hash;
    }

    /**
     * Renders every id through the session: handles [5,6], field 7 and entry 8 come out as
     * name(5).name(6).name(7)=name(8).
     */
    public static String toString(Session sess, Sem sem) {
        StringBuilder sb = new StringBuilder();
        for (int handle : sem.getHandles()) {
            sb.append(sess.getName(handle)).append(".");
        }
        sb.append(sess.getName(sem.getField())).append("=").append(sess.getName(sem.getEntry()));
        return sb.toString();
    }
}
