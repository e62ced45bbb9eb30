package concise.types.usage;

import static org.junit.Assert.assertEquals;

import concise.external.External;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.system.TypeSystem;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.LitVal;

import org.junit.Test;

/**
 * A text of the shipped TextDocument sheet is walked along its target "text.read", as the text
 * view renders it: the alternative with all fields present is taken, the last word has no next.
 */
public class UsageWalkerTest {

	@Test
	public void textIsWalkedAlongReadTarget() throws Exception {
		Session s = Session.newInstance("Matilde", "walkTestUser", "nopass");
		RecordSheet rs = RecordSheet.parseRecordSheet(s, "Greeting::English, TextDocument\n"
				+ "Greeting(Text)>word(Word)>value(String)>Hello<< next(Text)>word(Word)>value(String)>world<<<<\n");
		s.add(rs);
		int root = s.getNameId(rs.getName());
		TypeSystem ts = s.getTypeSystem(s.getTypeSystemId(s.getTypeId(root)));
		final StringBuilder sb = new StringBuilder();
		int auth = s.setCurrentAuthId(ts.getRootId());
		new UsageWalkerAdapter(s, root, ts, ts.getTarget("text.read")) {
			@Override
			protected int process(CatVarName cv, External data) {
				sb.append(data);
				return 0;
			}

			@Override
			protected int process(LitVal lv) {
				sb.append('|');
				return 0;
			}
		}.walk();
		s.setCurrentAuthId(auth);
		assertEquals("Hello|world", sb.toString());
	}
}
