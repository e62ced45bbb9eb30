/*
 * Parses type sheet texts, written as the program reads .cnt files, into TypeSystem objects and
 * checks the definitions they yield. Most tests parse through the helper, which opens a new
 * session; the last stores two parses under one sheet name and reads the result back by root id.
 */
package concise.types.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import concise.session.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Type sheets parsed as the program reads .cnt files, and a parsed system exported again after a
 * definition was added.
 */
public class TypeSheetParserTest {

	/**
	 * Opens a new session on every call, then parses the sheet in it.
	 */
	private static TypeSystem parse(String sheet) throws Exception {
		Session sess = Session.newInstance("Matilde", "sheetParserTestUser", "nopass");
		return TypeSheetParser.parseTypeSystem(sheet, sess);
	}

	@Test
	public void headWithCommentEndsAtNextHead() throws Exception {
		// The text after "Shape:" starting with ! is a comment on the head; Shape must still list
		// only Pt, and Box must still be a definition of its own.
		TypeSystem ts = parse("ParsA::ExternalTypes\n\n"
				+ "Pt:\nallOf> x=Double\n\n"
				+ "Shape: ! see #refs\nunion> Pt\n\n"
				+ "Box:\nallOf> side=Double\n");
		assertNotNull(ts.getTypeDef("Box"));
		assertEquals(Arrays.asList("Pt"), ts.getTypeDef("Shape").getUnitedEntryDataNames());
	}

	@Test
	public void fieldBeforeLabelledFieldIsKept() throws Exception {
		TypeSystem ts = parse("ParsB::ExternalTypes\n\n"
				+ "Pt:\nallOf> x=Double\n\n"
				+ "Line:\nallOf> left=Pt, #r:right=Pt\n");
		assertEquals(Arrays.asList("left", "right"), ts.getTypeDef("Line").getEntryFieldNames());
	}

	@Test
	public void singleBaseIsExtended() throws Exception {
		TypeSystem ts = parse("ParsC::ExternalTypes\n\n"
				+ "Shape:\nallOf> name=String\n\n"
				+ "Box:Shape\nallOf> side=Double\n");
		assertEquals(Arrays.asList("Shape"), ts.getTypeDef("Box").getExtendedDefs());
	}

	/**
	 * A lists itself in its union; the timeout ends the test if resolving that never finishes, and
	 * only B may be reported as a sub-type.
	 */
	@Test(timeout = 10000)
	public void unionListingItselfHasOtherSubTypes() throws Exception {
		TypeSystem ts = parse("ParsD::ExternalTypes\n\n"
				+ "A:\nunion> B, A\n\n"
				+ "B:\nallOf> x=Double\n");
		assertEquals("[B]", ts.getSubTypes("A").toString());
	}

	@Test
	public void exportAfterAddedDefinitionWrites() throws Exception {
		TypeSystem ts = parse("ParsE::ExternalTypes\n\n"
				+ "Pt:\nallOf> x=Double\n");
		File dir = Files.createTempDirectory("tsp").toFile();
		File f = new File(dir, "ParsE.cnt");
		try {
			// Exports once, adds Box, then exports again to the same path; the second file must
			// hold the new head.
			assertTrue(ts.export(f.getPath(), false));
			ts.addTypeDef(TypeSheetParser.parseTypeDef("Box:\nallOf> side=Double", "ParsE"));
			assertTrue(ts.export(f.getPath(), false));
			assertTrue(new String(Files.readAllBytes(f.toPath())).contains("Box:"));
		} finally {
			f.delete();
			dir.delete();
		}
	}

	@Test
	public void sheetReadAgainWithoutAFieldLosesIt() throws Exception {
		Session sess = Session.newInstance("Matilde", "sheetParserTestUser", "nopass");
		String head = "ParsF::ExternalTypes\n\nPt:\nallOf> x=Double\n\nBox:\nallOf> w=Double\n\n";
		// Stores Line with fields a and b and Shape as a union of Pt and Box, then the same sheet
		// name without b and Box; the system read back must show only the second version.
		sess.add(TypeSheetParser.parseTypeSystem(head + "Line:\nallOf> a=Pt, b=Pt\n\nShape:\nunion> Pt, Box\n", sess), null);
		TypeSystem ts = TypeSheetParser.parseTypeSystem(head + "Line:\nallOf> a=Pt\n\nShape:\nunion> Pt\n", sess);
		sess.add(ts, null);
		TypeSystem read = TypeSystem.getTypeSystem(sess, ts.getRootId());
		assertEquals(Arrays.asList("a"), read.getTypeDef("Line").getEntryFieldNames());
		assertEquals(Arrays.asList("Pt"), read.getTypeDef("Shape").getUnitedEntryDataNames());
	}
}
