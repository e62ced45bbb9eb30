/*
 * Pairs a name with an optional authority string and resolves it through a Session. When an
 * authority is present it is turned into an authority id in the chosen language; otherwise the
 * session's current authority id is used. toString writes the name(authority) form and parse reads
 * it.
 */
package concise.core.memory;

import concise.session.Session;

import java.util.StringTokenizer;

public class AuthedName extends SingleName {

    private String authority;

    public AuthedName(String name, String authority) {
        super(name);
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public int getNameId(Session sess) {
        return getNameId(sess, sess.getCurrentLangId());
    }

    /**
     * Resolves the authority in langId itself, not in the current language, so both ids passed to
     * sess.getNameId refer to the same language.
     */
    public int getNameId(Session sess, int langId) {
        if (authority != null) {
            return sess.getNameId(getName(), langId, sess.getAuthId(authority, langId));
        } else {
            return sess.getNameId(getName(), langId, sess.getCurrentAuthId());
        }
    }

    @Override
    public boolean containedIn(Session sess) {
        if (authority != null) {
            return sess.containsName(getName(), sess.getCurrentLangId(), sess.getAuthId(authority, sess.getCurrentLangId()));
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
        String authName = authority;
        // An authority that equals, ignoring case, the session's name for id 76 in the current
        // language is shown as the current user's user name instead.
        if (sess != null && authority != null && authority.toLowerCase().equals(sess.getName(76, sess.getCurrentLangId()).toLowerCase())) {
            authName = sess.getCurrentUser().getUserName();
        }
        // The authority is shown only when it differs from the session's current authority name;
        // with no session a non-null authority always appears, e.g. x(bob).
        if (authName != null && (sess == null || !sess.getCurrentAuthName().equals(authName))) {
            sb.append("(").append(authName).append(")");
        }
        return sb.toString();
    }

    public static AuthedName parse(String s) {
        String name;
        String auth = null;
        // Example: "x(bob)" splits into "x" and "bob", and plain "x" gives a null authority; any
        // token after the second is ignored.
        StringTokenizer tok = new StringTokenizer(s, "()");
        if (tok.countTokens() == 0) {
            name = "";
        } else if (tok.countTokens() == 1) {
            name = tok.nextToken();
        } else {
            name = tok.nextToken();
            auth = tok.nextToken();
        }
        return new AuthedName(name, auth);
    }
}
