package concise;

import static org.junit.Assert.assertTrue;

import concise.session.Session;

import org.junit.Test;

/**
 * What SystemInfo's main prints: the properties block with the version and the source listing
 * shipped as resource. Needs a display (wait dialog).
 */
public class SystemInfoTest {

	@Test
	public void printsPropertiesAndListing() throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		SystemInfo si = SystemInfo.getInstance(sess, null, 60);
		assertTrue(si.toString(), si.toString().contains("Properties of Concise " + Session.getVersionNumber()));
		assertTrue(si.getSourceListing(), si.getSourceListing().contains("TypeSheetChecker"));
	}
}
