package concise.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;

public class SessionConstantsTest {

    /** A bare session with an empty memory and dictionary, without any sheet or .cnc file. */
    private static Session emptySession() throws Exception {
        Constructor<Session> c = Session.class.getDeclaredConstructor();
        c.setAccessible(true);
        Session sess = c.newInstance();
        Field dic = Session.class.getDeclaredField("dic");
        dic.setAccessible(true);
        dic.set(sess, new Dictionary(sess));
        return sess;
    }

    @Test
    public void languageAuthorityAndConstantLinesGiveIdsAndNames() throws Exception {
        Session sess = emptySession();
        SessionConstants sc = new SessionConstants();
        sc.append(sess, new String[]{
            "! languages and authorities",
            "LANG:English:LANG_ENGLISH; AUTH:\"System\":AUTH_SYSTEM",
            "LANG:Klingon:LANG_KLINGON",
            "Users:System_Users:LANG_ENGLISH",
            ":Foo:MY_FOO"});

        assertEquals(Integer.valueOf(Session.LANG_ENGLISH), sc.getLanguageId("LANG_ENGLISH"));
        assertEquals("English", sc.getLanguage(Session.LANG_ENGLISH).getName());
        assertEquals("System", sc.getAuthority(Session.AUTH_SYSTEM).getName());
        // no Session field of that name: a fresh id
        Integer klingon = sc.getLanguageId("LANG_KLINGON");
        assertNotEquals(Integer.valueOf(Session.LANG_ENGLISH), klingon);

        SessionConstant users = sc.getConstant("System_Users", Session.LANG_ENGLISH, Session.AUTH_SYSTEM);
        assertEquals(Integer.valueOf(Session.System_Users), users.getObjectId());
        assertEquals(":Users:System_Users:LANG_ENGLISH:AUTH_SYSTEM", users.toString());
        assertEquals(Session.System_Users, sess.getNameId("Users", Session.LANG_ENGLISH, Session.AUTH_SYSTEM));
        // the last LANG line is the default language of the constants that follow
        SessionConstant foo = sc.getConstant("MY_FOO", klingon, Session.AUTH_SYSTEM);
        assertEquals(foo.getObjectId().intValue(), sess.getNameId("Foo", klingon, Session.AUTH_SYSTEM));
        // the written form reads back: languages and authorities keep their tokens
        String written = sc.toString(false);
        assertTrue(written, written.contains("\nLANG:English:LANG_ENGLISH\n") && written.contains("\nAUTH:System:AUTH_SYSTEM\n"));
    }
}
