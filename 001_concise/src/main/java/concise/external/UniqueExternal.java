package concise.external;

/**
 * This External is not only a concise.external, but it can be used several times
 * in the very same structure. Hence it's flexibility is reduced.
 * For instance ExternalName.
 */
public abstract class UniqueExternal extends External {

    /**
     * Test, whether two externals are really the same! This is a more strict variant of equals.
     *
     * @param obj the Object to check.
     * @return true if this object is really the same, as the given obj.
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * Get hashcode of this external.
     *
     * @return hashcode.
     */
    @Override
    public abstract int hashCode();
}
