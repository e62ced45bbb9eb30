/*
 * Keeps a dictionary of names for numbered objects inside the session's sem store, with names held
 * as ids in the session's external table. Each put writes two linked indexes. A forward chain runs
 * from an object to one name per language, plus the object's authority. A reverse chain runs from
 * language to name to authority and ends at the object id. Lookups such as getNameId and
 * getObjectId walk those chains with sess.getEntry and return null at the first missing link,
 * while languages and authorities are flat registries under their own sem types, read by scanning
 * children.
 */
package concise.session;

import concise.core.memory.SimpleSem;
import concise.external.ExternalTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class Dictionary {

    private final ExternalTable et;
    private final Session sess;

    /**
     * Makes sure each of the five sem types this class reads and writes under (89, 88, 90, 91, 87)
     * has a (62, t, t) sem, adding only those not already present, so building several
     * dictionaries on one session adds no duplicates.
     */
    public Dictionary(Session sess) {
        this.et = sess.getExternalValues();
        this.sess = sess;
        SimpleSem s = new SimpleSem(62, 89, 89);
        if (!sess.containsSem(s)) {
            sess.addSem(s);

        }
        s = new SimpleSem(62, 88, 88);
        if (!sess.containsSem(s)) {
            sess.addSem(s);

        }
        s = new SimpleSem(62, 90, 90);
        if (!sess.containsSem(s)) {
            sess.addSem(s);

        }

        s = new SimpleSem(62, 91, 91);
        if (!sess.containsSem(s)) {
            sess.addSem(s);

        }
        s = new SimpleSem(62, 87, 87);
        if (!sess.containsSem(s)) {
            sess.addSem(s);
        }

    }

    /**
     * Stores the string through et.putName to get its name id, then links it as put does; the
     * result is that name id, not the object id.
     */
    public int add(String name, int objectId, int languageId, int authId) {
        return put(et.putName(name), objectId, languageId, authId);

    }

    public int put(DictionaryEntry de) {
        return put(de.getNameId(), de.getObjectId(), de.getLangId(), de.getAuthId());
    }

    /**
     * Each step reuses an existing sem and creates only what is missing, so an earlier name for
     * the same object and language, an earlier authority for the object, or an earlier object for
     * the same language, name and authority is kept, not overwritten. For example put(5, 40, 2, 3)
     * leaves getNameId(40, 2) = 5, getAuthId(40) = 3 and getObjectId(5, 2, 3) = 40.
     */
    public int put(int nameId, int objectId, int languageId, int authId) {

        // Forward chain: the object id leads to a fresh table id, under which each language maps
        // to the name id.
        SimpleSem s = sess.getSem(89, objectId);
        if (s == null) {
            s = sess.addSem(89, objectId, sess.getNextFreeObjectId());

        }
        SimpleSem s2 = sess.getSem(s.getEntry(), languageId);
        if (s2 == null) {
            s2 = sess.addSem(s.getEntry(), languageId, nameId);
        }
        // One authority per object, whatever the language.
        s = sess.getSem(88, objectId);
        if (s == null) {
            s = sess.addSem(88, objectId, authId);
        }
        // Reverse chain: language to a fresh id, then name to another fresh id, then authority to
        // the object id; getObjectId reads it back in this same order.
        s = sess.getSem(90, languageId);
        if (s == null) {
            s = sess.addSem(90, languageId, sess.getNextFreeObjectId());
        }
        s2 = sess.getSem(s.getEntry(), nameId);
        if (s2 == null) {
            s2 = sess.addSem(s.getEntry(), nameId, sess.getNextFreeObjectId());
        }
        s = sess.getSem(s2.getEntry(), authId);
        if (s == null) {
            s = sess.addSem(s2.getEntry(), authId, objectId);
        }
        return nameId;
    }

    /**
     * Returns the id already registered for this language name if there is one, so the langId
     * passed in is ignored on a repeat.
     */
    public int addLanguage(int langNameId, int langId) {
        Integer id = getLanguageId(langNameId);
        if (id == null) {
            id = langId;
            sess.addSem(91, langId, langNameId);
        }
        return id;
    }

    /**
     * Linear scan over the language registry; the first sem whose entry equals the name id wins.
     */
    public Integer getLanguageId(int languageNameId) {
        for (SimpleSem s : sess.getChildrenExcludingType(91)) {
            if (s.getEntry() == languageNameId) {
                return s.getField();
            }
        }
        return null;
    }

    /**
     * Maps language id to language name id; if two names share one id, the later one overwrites
     * the earlier.
     */
    public HashMap<Integer, Integer> getAllLanguages() {
        HashMap<Integer, Integer> langs = new HashMap<Integer, Integer>();
        for (SimpleSem s : sess.getChildrenExcludingType(91)) {
            langs.put(s.getField(), s.getEntry());
        }
        return langs;
    }

    public TreeSet<Integer> getLanguageIds() {
        TreeSet<Integer> langs = new TreeSet<Integer>();
        for (SimpleSem s : sess.getChildrenExcludingType(91)) {
            langs.add(s.getField());
        }
        return langs;
    }

    /**
     * Same pattern as addLanguage, applied to the authority registry.
     */
    public int addAuthority(int authNameId, int authId) {
        Integer id = getAuthorityId(authNameId);
        if (id == null) {
            id = authId;
            sess.addSem(87, authId, authNameId);
        }
        return id;
    }

    public boolean hasAuthority(int authNameId) {
        return getAuthorityId(authNameId) != null;
    }

    public Integer getAuthorityId(int authNameId) {
        for (SimpleSem s : sess.getChildrenExcludingType(87)) {
            if (s.getEntry() == authNameId) {
                return s.getField();
            }
        }
        return null;
    }

    public HashMap<Integer, Integer> getAllAuthorities() {
        HashMap<Integer, Integer> auths = new HashMap<Integer, Integer>();
        for (SimpleSem s : sess.getChildrenExcludingType(87)) {
            auths.put(s.getField(), s.getEntry());
        }
        return auths;
    }

    public TreeSet<Integer> getAuthorityIds() {
        TreeSet<Integer> auths = new TreeSet<Integer>();
        for (SimpleSem s : sess.getChildrenExcludingType(87)) {
            auths.add(s.getField());
        }
        return auths;
    }

    /**
     * Reuses the object id already known for the entry's name, language and authority; only when
     * none exists does it allocate a new one and write the entry. The given entry is changed in
     * place and returned.
     */
    public DictionaryEntry importEntry(DictionaryEntry de) {
        Integer objectId = getObjectId(de.getNameId(), de.getLangId(), de.getAuthId());
        if (objectId == null) {
            objectId = sess.getNextFreeObjectId();
            de.setObjectId(objectId);
            put(de);
        } else {
            de.setObjectId(objectId);

        }
        return de;
    }

    /**
     * Builds one entry per language found in the object's forward chain, all carrying the object's
     * single authority. Returns null, not an empty list, when the object has no authority or no
     * names.
     */
    public ArrayList<DictionaryEntry> getAll(int objectId) {
        Integer authId = getAuthId(objectId);
        if (authId != null) {
            Integer entry = sess.getEntry(89, objectId);
            if (entry != null) {
                ArrayList<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();
                for (SimpleSem s2 : sess.getChildrenExcludingType(entry)) {
                    entries.add(new DictionaryEntry(s2.getEntry(), objectId, s2.getField(), authId));
                }
                return entries;
            }
        }
        return null;
    }

    public Integer getNameId(int objectId, int languageId) {
        Integer entry = sess.getEntry(89, objectId);
        if (entry != null) {
            entry = sess.getEntry(entry, languageId);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public Integer getAuthId(int objectId) {
        Integer entry = sess.getEntry(88, objectId);
        if (entry != null) {
            return entry;
        }
        return null;
    }

    public Integer getObjectId(int nameId, int languageId, int authId) {
        Integer entry = sess.getEntry(90, languageId);
        if (entry != null) {
            entry = sess.getEntry(entry, nameId);
            if (entry != null) {
                entry = sess.getEntry(entry, authId);
                if (entry != null) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to '#' plus the object id, a form that getObjectId(String, ...) parses back to
     * the same id.
     */
    public String getName(int objectId, int languageId) {
        Integer nameId = getNameId(objectId, languageId);
        if (nameId != null) {
            return et.getName(nameId);
        } else {
            return "#" + objectId;
        }
    }

    /**
     * A name never stored in the external table yields a null name id and so false.
     */
    public boolean containsName(String name, int languageId, int authId) {
        return containsName(et.getNameId(name), languageId, authId);
    }

    public boolean containsName(Integer nameId, int languageId, int authId) {
        if (nameId != null) {
            return getObjectId(nameId, languageId, authId) != null;
        } else {
            return false;
        }
    }

    /**
     * Resolves a name to an object id, creating whatever is missing. A '#' form with a number,
     * such as "#42", returns 42 directly with no lookup; "#x" fails to parse and is then treated
     * as an ordinary name. Otherwise an unknown name is stored, and if no object exists for it a
     * fresh object id is allocated and linked via put.
     */
    public int getObjectId(String name, int languageId, int authId) {
        if (name.startsWith("#")) {
            try {
                return Integer.parseInt(name.substring(1));
            } catch (NumberFormatException ex) {//continue
            }
        }
        Integer nameId = et.getNameId(name);
        if (nameId == null) {
            nameId = et.putName(name);
        }
        Integer objectId = getObjectId(nameId, languageId, authId);
        if (objectId == null) {
            objectId = sess.getNextFreeObjectId();
            put(nameId, objectId, languageId, authId);
        }
        return objectId;
    }
}
