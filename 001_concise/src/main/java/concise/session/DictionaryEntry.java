/*
 * Value object for one dictionary link of name id, object id, language id and authority id, with a
 * comma-separated text form and value equality over all four fields.
 */
package concise.session;

import concise.core.DeserializationException;
import concise.core.Serializable;

import java.util.StringTokenizer;

public class DictionaryEntry implements Serializable {

    private int nameId;
    private int objectId;
    private int langId;
    private int authId;

    public DictionaryEntry() {
    }

    public DictionaryEntry(int nameId, int objectId, int langId, int authId) {
        this.nameId = nameId;
        this.objectId = objectId;
        this.langId = langId;
        this.authId = authId;
    }

    public int getNameId() {
        return nameId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getAuthId() {
        return authId;
    }

    public int getLangId() {
        return langId;
    }

    /**
     * Resolves the names through the session singleton, so Session.getInstance() must be set up
     * before this is called.
     */
    public String toString() {
        return "<Name(Id):" + Session.getInstance().getExternal(this.nameId).getObject() + "(" + this.nameId + "), ObjectId:" + this.objectId + ", Language(id):" + Session.getInstance().getName(this.langId) + "(" + this.langId + ")" + ", Author(id):" + Session.getInstance().getName(this.authId) + "(" + this.authId + ")>";
    }

    /**
     * Field order is name, object, authority, language, which differs from the constructor order;
     * deserialize reads the same order, so entry (5, 40, lang 2, auth 3) gives "5,40,3,2".
     */
    public String serialize() {
        return nameId + "," + objectId + "," + authId + "," + langId;
    }

    /**
     * Any failure, such as a non-number or fewer than four tokens, becomes a
     * DeserializationException, and tokens after the fourth are ignored. Fields already read
     * before a failure stay set.
     */
    public void deserialize(String s) throws DeserializationException {
        try {
            StringTokenizer tok = new StringTokenizer(s, ",");
            this.nameId = Integer.parseInt(tok.nextToken());
            this.objectId = Integer.parseInt(tok.nextToken());
            this.authId = Integer.parseInt(tok.nextToken());
            this.langId = Integer.parseInt(tok.nextToken());
        } catch (Exception e) {
            throw new DeserializationException(this, s);

        }
    }

    public static DictionaryEntry create(String s) throws DeserializationException {
        DictionaryEntry e = new DictionaryEntry();
        e.deserialize(s);
        return e;
    }

    /**
     * Zero in any of the four fields counts as unset.
     */
    public boolean isValid() {
        return nameId != 0 && objectId != 0 && langId != 0 && authId != 0;
    }

    public boolean equals(Object o) {
        if (o instanceof DictionaryEntry) {
            DictionaryEntry s = (DictionaryEntry) o;
            return s.nameId == this.nameId && s.objectId == this.objectId && s.langId == this.langId && s.authId == this.authId;
        }
        return false;
    }

    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + this.nameId;
        hash = 83 * hash + this.objectId;
        hash = 83 * hash + this.langId;
        hash = 83 * hash + this.authId;
        return hash;
    }
}
