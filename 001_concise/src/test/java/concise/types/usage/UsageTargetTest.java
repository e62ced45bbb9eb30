/*
 * Parses sheets that declare the target text.read and give Word a usage for it, then checks the
 * usage text found under that label.
 */
package concise.types.usage;

import static org.junit.Assert.assertEquals;

import concise.session.Session;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;

import org.junit.Test;

/**
 * Usages are stored under their target labels as names; a label may hold dots. A usage is read
 * up to its last letter.
 */
public class UsageTargetTest {

	@Test
	public void dottedLabelIsStoredAndReadBack() throws Exception {
		Session s = Session.newInstance("Matilde", "usageTestUser", "nopass");
		// The dotted label must survive storing: the system is read back from memory by its root
		// id, not taken from the parse.
		TypeSystem ts = TypeSheetParser.parseTypeSystem("DotDoc::ExternalTypes\n\n"
				+ ":target> text.read=#text.read\n\nWord:\nallOf> value=String\n#text.read> #>value\n", s);
		s.add(ts, null);
		UsageTarget ut = TypeSystem.getTypeSystem(s, ts.getRootId()).getTarget("text.read");
		assertEquals("#>value", ut.getUsage("Word").get("text.read").toString());
	}

	@Test
	public void usageKeepsItsOneLetterLastWord() throws Exception {
		Session s = Session.newInstance("Matilde", "usageTestUser", "nopass");
		// Checked on the parse alone; the trailing one-letter word a must stay part of the usage.
		TypeSystem ts = TypeSheetParser.parseTypeSystem("LastDoc::ExternalTypes\n\n"
				+ ":target> text.read=#text.read\n\nWord:\nallOf> value=String\n#text.read> #>value a\n", s);
		assertEquals("#>value a", ts.getTarget("text.read").getUsage("Word").get("text.read").toString());
	}
}
