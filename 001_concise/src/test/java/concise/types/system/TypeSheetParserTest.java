package concise.types.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import concise.session.Session;

import java.util.Arrays;

import org.junit.Test;

/**
 * Type sheets parsed as the program reads .cnt files.
 */
public class TypeSheetParserTest {

	private static TypeSystem parse(String sheet) throws Exception {
		Session sess = Session.newInstance("Matilde", "sheetParserTestUser", "nopass");
		return TypeSheetParser.parseTypeSystem(sheet, sess);
	}

	@Test
	public void headWithCommentEndsAtNextHead() throws Exception {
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

	@Test(timeout = 10000)
	public void unionListingItselfHasOtherSubTypes() throws Exception {
		TypeSystem ts = parse("ParsD::ExternalTypes\n\n"
				+ "A:\nunion> B, A\n\n"
				+ "B:\nallOf> x=Double\n");
		assertEquals("[B]", ts.getSubTypes("A").toString());
	}
}
