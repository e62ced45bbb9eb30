package concise.types.def;

import static org.junit.Assert.assertEquals;

import concise.external.objects.ExternalName;
import concise.session.Session;

import org.junit.Test;

import tools.classes.Pair;

/**
 * The restriction editor hands back a field it shows in "restrict" mode as a restricted field.
 */
public class RestrictionUIPanelTest {

	@Test
	public void restrictedFieldIsKept() throws Exception {
		Session s = Session.newInstance("Matilde", "restrictTestUser", "nopass");
		TypeRestriction old = new TypeRestriction("ShortText", "Text(English,TextDocument)");
		old.addRestricted(new Pair<String, concise.external.External>("word", new ExternalName("Word")));
		TypeRestriction r = new RestrictionUIPanel(s, null, old).getTypeRestriction();
		assertEquals("Word", r.getRestrictionOf("word"));
	}
}
