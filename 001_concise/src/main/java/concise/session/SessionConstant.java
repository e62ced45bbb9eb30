/*
 * Named constant bound to a language and an authority, parsed from a ':'-led definition line and
 * later resolved to numeric ids. Parsing records only the id names. add then fills langId, authId
 * and objectId from the table of ids already assigned, from static fields of Session, or from the
 * session dictionary. Until add runs, langId and authId are null, and both equals and matches
 * depend on that state.
 */
package concise.session;

import concise.core.ConciseException;

import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.TreeMap;

import tools.MyUtils;

public class SessionConstant extends SessionSystemConstant {

    public static final String TOKEN = ":";
    private String langIdName;
    private String authIdName;
    private Integer langId;
    private Integer authId;

    public SessionConstant(String name, String objectIdName, String langIdName, String authIdName) {
        super(name, objectIdName);
        this.authIdName = authIdName;
        this.langIdName = langIdName;
    }

    public Integer getAuthId() {
        return authId;
    }

    public Integer getLangId() {
        return langId;
    }

    /**
     * Strips an optional leading ':' and reads the name, the id name, and optionally the language
     * and authority id names. The two defaults, normally the last LANG and AUTH seen by the
     * caller, apply when those parts are absent: ":\"Hello\":GREETING" with defaults LANG_X and
     * AUTH_Y gives a constant in LANG_X under AUTH_Y. Fails if any of the four is still null.
     */
    public static SessionConstant parse(String s, String langObjectIdName, String authObjectIdName) throws ConciseException {
        if (s.startsWith(TOKEN)) {
            s = s.substring(TOKEN.length());
        }
        StringTokenizer tok = new StringTokenizer(s, ":");
        String name = null;
        String objectIdName = null;
        if (tok.hasMoreTokens()) {
            name = MyUtils.removeChars(tok.nextToken(), 2, "\" \t");
        }
        if (tok.hasMoreTokens()) {
            objectIdName = MyUtils.removeChars(tok.nextToken(), 2, " \t");
        }
        if (tok.hasMoreTokens()) {
            langObjectIdName = MyUtils.removeChars(tok.nextToken(), 2, " \t");
        }
        if (tok.hasMoreTokens()) {
            authObjectIdName = MyUtils.removeChars(tok.nextToken(), 2, " \t");
        }
        if (name != null && objectIdName != null && langObjectIdName != null && authObjectIdName != null) {
            return new SessionConstant(name, objectIdName, langObjectIdName, authObjectIdName);
        } else {
            throw new ConciseException("Invalid session constant specification: '" + s + "' found.");
        }
    }

    /**
     * Both the language and the authority names must already be in the table, so their LANG and
     * AUTH lines have to come earlier in the input.
     */
    static public SessionConstant add(Session sess, SessionConstant sc, TreeMap<String, Integer> idNameObjectIdTable) throws ConciseException {
        sc.langId = idNameObjectIdTable.get(sc.langIdName);
        if (sc.langId == null) {
            throw new ConciseException("unknown language code '" + sc.langIdName + "' found");
        }
        sc.authId = idNameObjectIdTable.get(sc.authIdName);
        if (sc.authId == null) {
            throw new ConciseException("unknown authority code '" + sc.authIdName + "' found");
        }
        // Constants whose id name begins with AUTH_ or LANG_ get the fixed authority id 12 instead
        // of the resolved one.
        if (sc.objectIdName.startsWith("AUTH_") || sc.objectIdName.startsWith("LANG_")) {
            sc.authId = 12;
        }
        sc.objectId = idNameObjectIdTable.get(sc.objectIdName);

        if (sc.objectId == null) {
            //test to see if any of the static values within the Session class are set for this
            try {
                Field f1 = Session.class.getDeclaredField(sc.objectIdName);
                Integer objId = (Integer) f1.get(null);
                if (objId != null && objId != 0) {
                    sc.objectId = objId;
                }
            } catch (Exception ex) {
            }
        }
        // With no known id, the session derives one from the name; with a known id, the name is
        // written into the dictionary under that id.
        if (sc.objectId == null) {
            sc.objectId = sess.getNameId(sc.name, sc.langId, sc.authId);
        } else {
            sess.getDictionary().add(sc.name, sc.objectId, sc.langId, sc.authId);
        }
        return sc;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Without full, the output has the same shape that parse accepts; full adds the resolved ids
     * in parentheses.
     */
    @Override
    public String toString(boolean full) {
        StringBuilder sb = new StringBuilder();
        sb.append(TOKEN).append(super.toString(full)).append(':')
                .append(langIdName);
        if (full) {
            sb.append("(").append(langId).append(")");
        }
        sb.append(':').append(authIdName);
        if (full) {
            sb.append("(").append(authId).append(")");
        }
        return sb.toString();
    }

    /**
     * Requires add to have run, because langId and authId are Integer and unboxing a null here
     * would throw.
     */
    public boolean matches(int objectId, int langId, int authId) {
        return super.matches(objectId) && langId == this.langId && authId == this.authId;
    }

    public boolean matches(String objectNameId, int langId, int authId) {
        return super.matches(objectNameId) && langId == this.langId && authId == this.authId;
    }

    /**
     * Before resolution, language and authority are compared by their id names; after it, by the
     * resolved object, language and authority ids.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SessionConstant && super.equals(o)) {
            SessionConstant sc = (SessionConstant) o;
            if (this.langId == null || sc.langId == null) {
                return this.langIdName.equals(sc.langIdName) && this.authIdName.equals(sc.authIdName);
            } else {
                return matches(sc.objectId, sc.langId, sc.authId);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 17 * hash + (this.objectIdName != null ? this.objectIdName.hashCode() : 0);
        hash = 17 * hash + (this.langIdName != null ? this.langIdName.hashCode() : 0);
        hash = 17 * hash + (this.authIdName != null ? this.authIdName.hashCode() : 0);
        return hash;
    }
}
