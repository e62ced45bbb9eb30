package concise.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import concise.core.Config;
import concise.users.UserException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The headless start reads the shipped constants and type sheets; a saved session loads again
 * with its secretary and user, whose password is kept only as a hash.
 */
public class SessionStartTest {

	@Test
	public void startsSavesAndReloads() throws Exception {
		File cfg = new File("data/Concise.cfg");
		byte[] oldCfg = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
		File f = File.createTempFile("start", ".cns");
		f.delete();
		try {
			Config.setSessionFileName(f.getPath());
			Session s = Session.newInstance("Matilde", "startTestUser", "nopass");
			assertEquals("Matilde", s.getSecretaryName());
			assertTrue(s.isAtomic(Session.BasicTypes_Present));
			s.saveSession("start test");

			Session t = Session.init(f.getPath(), "startTestUser", "nopass", false);
			assertEquals("Matilde", t.getSecretaryName());
			assertEquals("startTestUser", t.getUser().getUserName());
			// only a salted hash of the password is kept, and it still tells a wrong one
			assertFalse(t.getUser().getPassword().contains("nopass"));
			try {
				Session.init(f.getPath(), "startTestUser", "nopasz", false);
				fail("a wrong password logged in");
			} catch (UserException expected) {
			}
		} finally {
			f.delete();
			if (oldCfg != null) {
				Files.write(cfg.toPath(), oldCfg);
			} else {
				cfg.delete();
			}
		}
	}
}
