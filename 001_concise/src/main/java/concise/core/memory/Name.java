/*
 * Common base for single names and dotted name sequences; each resolves to id arrays, adds itself
 * to a Session and renders with or without one.
 */
package concise.core.memory;

import concise.session.Session;

public abstract class Name {

    public abstract String getName();

    public abstract int[] getNameIds(Session sess);

    public abstract boolean isEmpty();

    public abstract int[] add(Session sess);

    public abstract boolean containedIn(Session sess);

    @Override
    public abstract String toString();

    public abstract String toString(Session sess);

    /**
     * Any dot in the text makes it a NameSequence, so "a.b" becomes two names.
     */
    public static Name parse(String s) {
        if (!s.contains(".")) {
            return SingleName.parse(s);
        } else {
            return NameSequence.parse(s);
        }
    }
}
