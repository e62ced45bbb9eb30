/*
 * Collects language, authority and constant definitions read from text, resolves each to object
 * ids in a session, and can write them back out as text plus a list of Java int declarations.
 * append splits the definitions and dispatches them to the add methods. Those methods record every
 * assigned id in one table keyed by id name, shared by all three kinds. Constants resolve their
 * language and authority names through that table, so definitions are order dependent. toString
 * produces a sorted listing in the same syntax that append reads.
 */
package concise.session;

import concise.core.ConciseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import tools.MyUtils;

public class SessionConstants implements Iterable<SessionConstant> {

    public static final char FIELD_SEPARATOR = ';';

    private ArrayList<SessionLanguage> langs = new ArrayList<SessionLanguage>();
    private ArrayList<SessionAuthority> auths = new ArrayList<SessionAuthority>();
    private ArrayList<SessionConstant> constants = new ArrayList<SessionConstant>();
    /**
     * Maps id name to object id for languages, authorities and constants alike, in one shared
     * namespace.
     */
    private TreeMap<String, Integer> idNameObjectIdTable = new TreeMap<String, Integer>();

    public SessionConstants() {
    }

    public Iterator<SessionConstant> iterator() {
        return constants.iterator();
    }

    public boolean isEmpty() {
        return constants.isEmpty();
    }

    /**
     * A language whose id name is already in the table is not added again; the stored one is
     * returned and the new one dropped.
     */
    public SessionLanguage add(Session sess, SessionLanguage sl) {
        if (!idNameObjectIdTable.containsKey(sl.getObjectIdName())) {
            sl = SessionLanguage.add(sess, sl, idNameObjectIdTable);
            idNameObjectIdTable.put(sl.getObjectIdName(), sl.getObjectId());
            langs.add(sl);
            return sl;
        } else {
            return getLanguage(sl.objectIdName);
        }
    }

    public SessionAuthority add(Session sess, SessionAuthority sa) {
        if (!idNameObjectIdTable.containsKey(sa.getObjectIdName())) {
            sa = SessionAuthority.add(sess, sa, idNameObjectIdTable);
            idNameObjectIdTable.put(sa.getObjectIdName(), sa.getObjectId());
            auths.add(sa);
            return sa;
        } else {
            return getAuthority(sa.objectIdName);
        }
    }

    /**
     * The constant is resolved first, which may already write to the dictionary, and then checked
     * against earlier constants with the same object, language and authority ids. An identical
     * text form is accepted silently and not stored twice, while a different one raises an error.
     */
    public SessionConstant add(Session sess, SessionConstant sc) throws ConciseException {
        sc = SessionConstant.add(sess, sc, idNameObjectIdTable);
        SessionConstant old = getConstant(sc.getObjectId(), sc.getLangId(), sc.getAuthId());
        if (old == null) {
            idNameObjectIdTable.put(sc.getObjectIdName(), sc.getObjectId());
            constants.add(sc);
        } else if (!sc.toString().equals(old.toString())) {
            throw new ConciseException("duplicate code '" + sc.getObjectId() + "' found for the session constant '" + sc + "' a constant '" + old + "' already exists with this code");
        }
        return sc;
    }

    /**
     * Linear scans return the first match in insertion order, or in sorted order once toString has
     * run.
     */
    public SessionLanguage getLanguage(int objectId) {
        for (SessionLanguage sl : langs) {
            if (sl.matches(objectId)) {
                return sl;
            }
        }
        return null;
    }

    public SessionLanguage getLanguage(String objectIdName) {
        for (SessionLanguage sl : langs) {
            if (sl.matches(objectIdName)) {
                return sl;
            }
        }
        return null;
    }

    public Integer getLanguageId(String objectIdName) {
        for (SessionLanguage sl : langs) {
            if (sl.matches(objectIdName)) {
                return sl.getObjectId();
            }
        }
        return null;
    }

    public SessionAuthority getAuthority(int objectId) {
        for (SessionAuthority sa : auths) {
            if (sa.matches(objectId)) {
                return sa;
            }
        }
        return null;
    }

    public SessionAuthority getAuthority(String objectIdName) {
        for (SessionAuthority sa : auths) {
            if (sa.matches(objectIdName)) {
                return sa;
            }
        }
        return null;
    }

    public Integer getAuthorityId(String objectIdName) {
        for (SessionAuthority sa : auths) {
            if (sa.matches(objectIdName)) {
                return sa.objectId;
            }
        }
        return null;
    }

    /**
     * Compares resolved ids, so only constants that went through add can be found.
     */
    public SessionConstant getConstant(int objectId, int langId, int authId) {
        for (SessionConstant sc : constants) {
            if (sc.matches(objectId, langId, authId)) {
                return sc;
            }
        }
        return null;
    }

    public SessionConstant getConstant(String objectIdName, int langId, int authId) {
        for (SessionConstant sc : constants) {
            if (sc.matches(objectIdName, langId, authId)) {
                return sc;
            }
        }
        return null;
    }

    public Integer getConstantId(String objectIdName) {
        for (SessionConstant sc : constants) {
            if (sc.matches(objectIdName)) {
                return sc.objectId;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller alter this object.
     */
    public ArrayList<SessionAuthority> getAuthorities() {
        return auths;
    }

    public ArrayList<SessionConstant> getConstants() {
        return constants;
    }

    public ArrayList<SessionLanguage> getLanguages() {
        return langs;
    }

    /**
     * Each string may hold several definitions separated by ';'. Empty items and items starting
     * with '!' are skipped. The text before the first ':' picks the kind: LANG, AUTH, or anything
     * else, since a constant line starts with ':' and gives an empty prefix. The latest LANG and
     * AUTH id names become the defaults for the constants that follow, so a constant placed before
     * any LANG line without its own language fails in parse.
     */
    public void append(Session sess, String[] constDefs) throws ConciseException {
        String langObjectIdName = null, authObjectIdName = null;

        ArrayList<String> defs = new ArrayList<String>();
        for (String s : constDefs) {
            StringTokenizer tok = new StringTokenizer(s, ";");
            while (tok.hasMoreTokens()) {
                defs.add(MyUtils.removeChars(tok.nextToken(), 2, " \t"));
            }
        }
        for (String s : defs) {
            if (!s.isEmpty() && !s.startsWith("!")) { //comment
                int ind = s.indexOf(':');
                if (ind != -1) {
                    String tok = MyUtils.removeChars(s.substring(0, ind), 2, "\t ");
                    if (tok.equals("LANG")) {
                        SessionLanguage sl = SessionLanguage.parse(s);
                        langObjectIdName = sl.getObjectIdName();

                        add(sess, sl);
                    } else if (tok.equals(SessionAuthority.TOKEN)) {
                        SessionAuthority sa = SessionAuthority.parse(s);
                        authObjectIdName = sa.getObjectIdName();

                        add(sess, sa);
                    } else {
                        add(sess, SessionConstant.parse(s, langObjectIdName, authObjectIdName));
                    }
                } else {
                    throw new ConciseException("Invalid session constant specification: '" + s + "' found.");
                }
            }
        }
    }

    /**
     * Any IOException from reading, not only a missing file, is reported as not found.
     */
    public void append(Session sess, String pathedFileName) throws ConciseException {
        try {
            append(sess, MyUtils.readFile(pathedFileName, "UTF8"));
        } catch (IOException ex) {
            throw new ConciseException("the session constants file '" + pathedFileName + "' was not found");
        }
    }

    public static SessionConstants read(Session sess, String pathedFileName) throws ConciseException {
        SessionConstants sc = new SessionConstants();
        sc.append(sess, pathedFileName);
        return sc;
    }

    public static void writeInfo(Session sess, String pathedFileName, String[] data, Integer startnum) throws ConciseException, IOException {
        SessionConstants sc = new SessionConstants();
        sc.append(sess, data);
        writeInfo(sess, pathedFileName, sc, startnum);
    }

    /**
     * Writes the full listing, then one 'public static int' statement naming every key of the id
     * table in sorted key order. With startnum, the names get consecutive values: startnum 100 and
     * keys AUTH_A, LANG_B give AUTH_A=100, LANG_B=101. Without it, the names are left unassigned,
     * and an assignment line per constant is appended that reads its id through getConstantId.
     */
    public static void writeInfo(Session sess, String pathedFileName, SessionConstants sc, Integer startnum) throws ConciseException, IOException {
        StringBuilder sb = new StringBuilder();
        StringBuilder defs = new StringBuilder("public static int ");
        for (Iterator<SessionConstant> it = sc.iterator(); it.hasNext();) {
            SessionConstant c = it.next();
            if (startnum == null) {
                sb.append(c.getObjectIdName())
                        .append("=sc.getConstantId(\"")
                        .append(c.getObjectIdName())
                        .append("\");").append("\n");
            }
        }
        for (Iterator<String> it1 = sc.idNameObjectIdTable.keySet().iterator(); it1.hasNext();) {
            defs.append(it1.next());
            if (startnum != null) {
                defs.append("=").append(startnum++);
            }
            if (it1.hasNext()) {
                defs.append(", ");
            }
        }
        MyUtils.writeFile(pathedFileName, sc.toString(true) + "\n" + defs.toString() + ";\n" + sb.toString());
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Sorts the three lists in place, so later lookups see the sorted order. The section headers
     * start with '!' and are therefore skipped when the text is read back by append; the last
     * constant has no trailing newline.
     */
    public String toString(boolean full) {
        Collections.sort(langs);
        StringBuilder s = new StringBuilder();
        s.append("! *** LANGUAGES ****\n");
        for (Iterator<SessionLanguage> it = langs.iterator(); it.hasNext();) {
            SessionLanguage sl = it.next();
            s.append(sl.toString(full)).append("\n");
        }
        Collections.sort(auths);
        s.append("! *** AUTHORITIES ****\n");
        for (Iterator<SessionAuthority> it = auths.iterator(); it.hasNext();) {
            SessionAuthority sa = it.next();
            s.append(sa.toString(full)).append("\n");
        }
        Collections.sort(constants);
        s.append("! *** CONSTANTS ****\n");
        for (Iterator<SessionConstant> it = constants.iterator(); it.hasNext();) {
            SessionConstant sc = it.next();
            s.append(sc.toString(full));
            if (it.hasNext()) {
                s.append("\n");

            }
        }
        return s.toString();
    }
}
