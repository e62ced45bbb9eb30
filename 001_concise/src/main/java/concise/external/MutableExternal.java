package concise.external;

/**
 * this External is not unique and hence can be changed (if desired).
 */
public abstract class MutableExternal extends External {

    /**
     * Change the value of this external.
     * For mutable we set the value, e.g.,
     * for mutable ExternalInteger we simply change its value.
     *
     * @param val the new value for this value as Object.
     * @return true if was possible to change it.
     */
    public abstract boolean changeValue(Object val);
}
