package concise.session;

/**
 * Base of the languages, authorities and constants read from session constants text: a name,
 * the id name it is bound to (e.g. "LANG_ENGLISH") and, once added, the resolved object id.
 * Sorted by id name, then by name.
 */
public abstract class SessionSystemConstant implements Comparable<SessionSystemConstant> {

    protected String name;
    protected String objectIdName;
    protected Integer objectId;

    public SessionSystemConstant(String name, String objectIdName) {
        this.name = name;
        this.objectIdName = objectIdName;
    }

    public String getName() {
        return name;
    }

    public String getObjectIdName() {
        return objectIdName;
    }

    public Integer getObjectId() {
        return objectId;
    }

    /** false as long as the object id is not resolved */
    public boolean matches(int objectId) {
        return this.objectId != null && this.objectId == objectId;
    }

    public boolean matches(String objectIdName) {
        return this.objectIdName.equals(objectIdName);
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * "name:objectIdName"; the full form adds the resolved id in parentheses, e.g.
     * "English:LANG_ENGLISH(120)".
     */
    public String toString(boolean full) {
        return name + ':' + objectIdName + (full ? "(" + objectId + ")" : "");
    }

    @Override
    public int compareTo(SessionSystemConstant o) {
        int res = objectIdName.compareTo(o.objectIdName);
        return res != 0 ? res : name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SessionSystemConstant c = (SessionSystemConstant) o;
        return name.equals(c.name) && objectIdName.equals(c.objectIdName);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + objectIdName.hashCode();
    }
}
