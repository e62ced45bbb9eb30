/*
 * Wraps one plain name string and resolves it against the session with the session's current
 * language and author ids, so lookup, containment check and add each map to a single name id. The
 * static parse splits a spec on parentheses and commas and chooses the class by token count. One
 * token gives a plain name, two a language-qualified name, and three or more an author-qualified
 * name built from the first three tokens.
 */
package concise.core.memory;

import concise.session.Session;

import java.util.StringTokenizer;

public class SingleName extends Name implements Comparable<SingleName> {

    private String name;

    public SingleName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEmpty() {
        return name.isEmpty();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String toString(Session sess) {
        return name;
    }

    @Override
    public int[] getNameIds(Session sess) {
        return new int[]{getNameId(sess)};
    }

    public int getNameId(Session sess) {
        return sess.getNameId(name, sess.getCurrentLangId(), sess.getCurrentAuthId());
    }

    @Override
    public boolean containedIn(Session sess) {
        return sess.containsName(name, sess.getCurrentLangId(), sess.getCurrentAuthId());
    }

    @Override
    public int[] add(Session sess) {
        return new int[]{getNameId(sess)};
    }

    /**
     * For example "x" yields a SingleName, "x(y)" a LangedName from x and y, and "x(y,z)" a
     * LangedAuthedName from x, y and z. An empty string has no tokens and yields an empty
     * SingleName.
     */
    public static SingleName parse(String s) {
        StringTokenizer tok = new StringTokenizer(s, "(,)");
        if (tok.countTokens() == 0) {
            return new SingleName("");
        }
        if (tok.countTokens() == 1) {
            return new SingleName(tok.nextToken());
        }
        if (tok.countTokens() == 2) {
            return new LangedName(tok.nextToken(), tok.nextToken());
        }
        return new LangedAuthedName(tok.nextToken(), tok.nextToken(), tok.nextToken());
    }

    @Override
    public int compareTo(SingleName n) {
        // Compares the argument's name against this one, which reverses the usual String order, so
        // sorting these gives names in descending order.
        return n.getName().compareTo(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SingleName && ((SingleName) o).getName().equals(name);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals, which compares names alone.
        int hash = 7;
        hash = 73 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }
}
