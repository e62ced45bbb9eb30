package concise.types.def;

import static org.junit.Assert.assertEquals;

import concise.external.objects.ExternalName;
import concise.session.Session;

import org.junit.Test;

import tools.classes.Pair;

/**
 * The restriction editor hands back a field it shows in "restrict" mode as a restricted field,
 * and a restriction is stored in the memory (typed typerestriction of the start sheets) and read
 * back.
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

	@Test
	public void restrictionIsStoredAndReadBack() throws Exception {
		Session s = Session.newInstance("Matilde", "restrictTestUser", "nopass");
		int id = s.add(restriction());
		TypeRestriction r = TypeRestriction.get(s, id);
		assertEquals("Word", r.getRestrictionOf("word"));
		assertEquals("ShortText", r.getName());
	}
}
