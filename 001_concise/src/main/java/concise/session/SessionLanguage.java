package concise.session;

import concise.core.ConciseException;

import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.TreeMap;

import tools.MyUtils;

/**
 * A language read from a "LANG:name:objectIdName" line; the twin of SessionAuthority.
 */
public class SessionLanguage extends SessionSystemConstant {

    public static final String TOKEN = "LANG";

    public SessionLanguage(String name, String objectIdName) {
        super(name, objectIdName);
    }

    /**
     * Expects exactly three parts, "LANG:name:objectIdName". Quotes are stripped from the name
     * only.
     */
    public static SessionLanguage parse(String s) throws ConciseException {
        StringTokenizer tok = new StringTokenizer(s, ":");
        if (tok.countTokens() == 3) {
            tok.nextToken(); //ignore TOKEN
            return new SessionLanguage(MyUtils.removeChars(tok.nextToken(), 2, "\" \t"),
                    MyUtils.removeChars(tok.nextToken(), 2, " \t"));
        } else {
            throw new ConciseException("Invalid session language specification: '" + s + "' found.");
        }
    }

    /**
     * Uses the non-zero static Session field named objectIdName as the language id, else a fresh
     * object id, and registers the language name with it.
     */
    static public SessionLanguage add(Session sess, SessionLanguage sl, TreeMap<String, Integer> idNameObjectIdTable) {
        Integer objId = null;
        try {
            Field f1 = Session.class.getDeclaredField(sl.objectIdName);
            objId = (Integer) f1.get(null);
        } catch (Exception ex) {
        }
        if (objId == null || objId == 0) {
            objId = sess.getNextFreeObjectId();
        }
        sl.objectId = sess.addLangId(sl.name, objId);
        return sl;
    }

    @Override
    public String toString(boolean full) {
        return TOKEN + ':' + super.toString(full);
    }
}
