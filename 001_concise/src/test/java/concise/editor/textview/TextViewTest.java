package concise.editor.textview;

import concise.records.RecordSheet;
import concise.session.Session;

import org.junit.Test;

/**
 * A text view opens on a record whose type system has a single usage target (the shipped
 * TypeSheets sheet: text.read only). Needs a display.
 */
public class TextViewTest {

	@Test
	public void opensWithTheOnlyTarget() throws Exception {
		Session sess = Session.newInstance("Matilde", "textViewTestUser", "nopass");
		sess.initTypeSystem("TypeSheets.cnt", false, false);
		RecordSheet rs = RecordSheet.parseRecordSheet(sess, "OneLine::English, TypeSheets\nOneLine(Sheet)>line(String)>first<<");
		sess.add(rs);
		int root = rs.getRootId(sess);
		new TextView(sess, sess.getWorkspace().getViewId(root), root);
	}
}
