/*
 * Authority definition read from a constants line of the form AUTH:name:idName, which receives an
 * object id in the session when added.
 */
package concise.session;

import concise.core.ConciseException;

import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.TreeMap;

import tools.MyUtils;

public class SessionAuthority extends SessionSystemConstant {

    public static final String CURRENT_USER_AUTH = "currentuser";
    public static final String TOKEN = "AUTH";

    public SessionAuthority(String name, String objectIdName) {
        super(name, objectIdName);
    }

    /**
     * Needs exactly three ':'-separated parts, and the first, the AUTH keyword, is skipped. The
     * name is passed through MyUtils.removeChars with quote and blank characters, the id name with
     * blanks only.
     */
    public static SessionAuthority parse(String s) throws ConciseException {
        StringTokenizer tok = new StringTokenizer(s, ":");
        if (tok.countTokens() == 3) {
            tok.nextToken(); //ignore TOKEN
            return new SessionAuthority(MyUtils.removeChars(tok.nextToken(), 2, "\" \t"),
                    MyUtils.removeChars(tok.nextToken(), 2, " \t"));
        } else {
            throw new ConciseException("Invalid session authority specification: '" + s + "' found.");
        }
    }

    /**
     * Looks for a static field of Session named by the id name and uses its value when non-zero. A
     * zero or null value, or any reflection failure such as no such field, falls back to the next
     * free object id. Either way the id is registered with sess.setAuthId, whose return value
     * becomes objectId.
     */
    static public SessionAuthority add(Session sess, SessionAuthority sl, TreeMap<String, Integer> idNameObjectIdTable) {
        try {
            Field f1 = Session.class.getDeclaredField(sl.objectIdName);
            Integer objId = (Integer) f1.get(null);
            if (objId != null && objId != 0) {
                sl.objectId = sess.setAuthId(sl.name, objId);
            } else {
                sl.objectId = sess.setAuthId(sl.name, sess.getNextFreeObjectId());
            }
        } catch (Exception ex) {
            sl.objectId = sess.setAuthId(sl.name, sess.getNextFreeObjectId());
        }
        return sl;
    }

    @Override
    public String toString(boolean full) {
        return TOKEN + ':' +
                super.toString(full);
    }
}
