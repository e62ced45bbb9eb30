/*
 * Holds a name with an optional language and an optional authority, both as strings, and resolves
 * them to ids through a Session. getNameId and containedIn do the same lookup. The language is
 * resolved first, falling back to the current language. The authority is then resolved in that
 * language, falling back to the current authority. toString writes the name(language,authority)
 * form and parse reads it back.
 */
package concise.core.memory;

import concise.session.Session;

import java.util.StringTokenizer;

public class LangedAuthedName extends SingleName {

    private String language;
    private String authority;

    public LangedAuthedName(String name, String language, String authority) {
        super(name);
        this.language = language;
        this.authority = authority;
    }

    /**
     * Builds the string fields from ids by asking the session for the English names of the
     * language and the authority.
     */
    public LangedAuthedName(Session sess, String name, int langId, int authId) {
        super(name);
        language = sess.getEnglishLangName(langId);
        authority = sess.getEnglishAuthName(authId);
    }

    public String getLanguage() {
        return language;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public int getNameId(Session sess) {
        int langId;
        if (language != null) {
            langId = sess.getLangId(language, 120);
        } else {
            langId = sess.getCurrentLangId();
        }
        int authId;
        if (authority != null) {
            // The authority is looked up in this name's own language, so for "x(de,foo)" foo is
            // resolved in de rather than in the current language.
            authId = sess.getAuthId(authority, langId);
        } else {
            authId = sess.getCurrentAuthId();
        }
        return sess.getNameId(getName(), langId, authId);
    }

    @Override
    public boolean containedIn(Session sess) {
        int langId;
        if (language != null) {
            langId = sess.getLangId(language, 120);
        } else {
            langId = sess.getCurrentLangId();
        }
        int authId;
        if (authority != null) {
            authId = sess.getAuthId(authority, langId);
        } else {
            authId = sess.getCurrentAuthId();
        }
        return sess.containsName(getName(), langId, authId);
    }

    @Override
    public String toString() {
        return toString(null);
    }

    @Override
    public String toString(Session sess) {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        String authName = authority;
        if (sess != null && authority != null && authority.toLowerCase().equals(sess.getName(76, sess.getLangId(language, 120).intValue()).toLowerCase())) {
            authName = sess.getCurrentUser().getUserName();
        }
        // The authority can only be written inside the language brackets, so when it has to be
        // shown the language is printed too; with a null language neither appears. Example:
        // current language en, current authority alice, fields en and bob give x(en,bob).
        boolean auth = authName != null && (sess == null || !sess.getCurrentAuthName().equals(authName));
        boolean lang = language != null && (sess == null || !sess.getCurrentLangName().equals(language) || auth);
        if (lang) {
            sb.append("(").append(language);
            if (auth) {
                sb.append(",").append(authName);
            }
            sb.append(")");
        }
        return sb.toString();
    }

    public static LangedAuthedName parse(String s) {
        String name;
        String lang = null;
        String auth = null;
        // Commas and brackets both split the text: "x(en,bob)" yields three tokens and "x(en)"
        // two; a fourth or later token is ignored.
        StringTokenizer tok = new StringTokenizer(s, "(,)");
        if (tok.countTokens() == 0) {
            name = "";
        } else if (tok.countTokens() == 1) {
            name = tok.nextToken();
        } else if (tok.countTokens() == 2) {
            name = tok.nextToken();
            lang = tok.nextToken();
        } else {
            name = tok.nextToken();
            lang = tok.nextToken();
            auth = tok.nextToken();
        }
        return new LangedAuthedName(name, lang, auth);
    }
}
