/*
 * Attaches an optional language string to a name and resolves it to a name id, or checks whether
 * the session contains it. The language's id is used when a language is given, and the current
 * language otherwise. toString and parse write and read the name(language) form.
 */
package concise.core.memory;

import concise.session.Session;

import java.util.StringTokenizer;

public class LangedName extends SingleName {

    private String language;

    public LangedName(String name, String language) {
        super(name);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public int getNameId(Session sess) {
        return getNameId(sess, sess.getCurrentAuthId());
    }

    /**
     * Lets a caller supply the authority id while the language still comes from this name; the
     * one-argument form passes the session's current authority.
     */
    public int getNameId(Session sess, int authId) {
        if (language != null) {
            return sess.getNameId(getName(), sess.getLangId(language, 120).intValue(), authId);
        } else {
            return sess.getNameId(getName(), sess.getCurrentLangId(), authId);
        }
    }

    @Override
    public boolean containedIn(Session sess) {
        if (language != null) {
            return sess.containsName(getName(), sess.getLangId(language, 120).intValue(), sess.getCurrentAuthId());
        } else {
            return super.containedIn(sess);
        }
    }

    @Override
    public String toString() {
        return toString(null);
    }

    @Override
    public String toString(Session sess) {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        // The language is left out when it equals the session's current language name, so with a
        // session on en, LangedName("x","en") prints with no bracketed suffix.
        if (language != null && (sess == null || !sess.getCurrentLangName().equals(language))) {
            sb.append("(").append(language).append(")");
        }
        return sb.toString();
    }

    public static LangedName parse(String s) {
        String name;
        String lang = null;
        StringTokenizer tok = new StringTokenizer(s, "()");
        if (tok.countTokens() == 0) {
            name = "";
        } else if (tok.countTokens() == 1) {
            name = tok.nextToken();
        } else {
            name = tok.nextToken();
            lang = tok.nextToken();
        }
        return new LangedName(name, lang);
    }
}
