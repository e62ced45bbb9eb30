package concise.types.def;

import static org.junit.Assert.assertEquals;

import concise.external.objects.ExternalName;
import concise.session.Session;

import org.junit.Test;

import tools.classes.Pair;

/**
 * The restriction editor hands back a field it shows in "restrict" mode as a restricted field,
 * and a restriction is stored in the memory (typed typerestriction of the start sheets), read back
 * into the editor and stored again.
 */
public class RestrictionUIPanelTest {

	private static TypeRestriction restriction() {
		TypeRestriction r = new TypeRestriction("ShortText", "Text(English,TextDocument)");
		r.addRestricted(new Pair<String, concise.external.External>("word", new ExternalName("Word")));
		return r;
	}

	@Test
	public void restrictedFieldIsKept() throws Exception {
		Session s = Session.newInstance("Matilde", "restrictTestUser", "nopass");
		TypeRestriction r = new RestrictionUIPanel(s, null, restriction()).getTypeRestriction();
		assertEquals("Word", r.getRestrictionOf("word"));
	}

	/** Edit this restriction: read back, shown in the editor, stored again in place of the old. */
	@Test
	public void restrictionIsStoredEditedAndReadBack() throws Exception {
		Session s = Session.newInstance("Matilde", "restrictTestUser", "nopass");
		int id = s.add(restriction());
		TypeRestriction edited = new RestrictionUIPanel(s, null, TypeRestriction.get(s, id)).getTypeRestriction();
		TypeRestriction.remove(s, id);
		s.add(edited);
		assertEquals("Word", TypeRestriction.get(s, id).getRestrictionOf("word"));
		assertEquals(s.getNameId("Text(English,TextDocument)"), s.getEntry(id, Session.OP));
	}
}
