package concise.records;

import static org.junit.Assert.assertEquals;

import concise.core.memory.SemTemplate;
import concise.editor.recordview.RecordView;
import concise.session.Session;

import org.junit.Test;

/**
 * A record read back from memory, as the record editor of the graph view does, is added again
 * although its inner node has no type (Object).
 */
public class RecordRootTest {

	@Test
	public void untypedRecordFromMemoryIsAddedAgain() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordRootTestUser", "nopass");
		sess.addSem(new SemTemplate("RecTestRoot", "has", "RecTestMid"));
		sess.addSem(new SemTemplate("RecTestMid", "has", "RecTestLeaf"));
		int root = sess.getNameId("RecTestRoot");
		RecordSheet rs = RecordSheet.get(sess, root, new int[0], sess.getName(sess.getCurrentTypeSystemId()),
			sess.getCurrentLangId(), sess.getCurrentAuthId());
		sess.add(rs);
		int mid = sess.getEntry(root, sess.getNameId("has"));
		assertEquals("RecTestLeaf", sess.getName(sess.getEntry(mid, sess.getNameId("has"))));
	}

	/** The Secretary's record from the record editor (needs a display) is added back with its System fields. */
	@Test
	public void secretaryRecordFromEditorKeepsItsFields() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordRootTestUser", "nopass");
		sess.add(new RecordView(sess, null, null, null, Session.System_Secretary).getRecordSheet());
		assertEquals("Matilde", sess.getSecretaryName());
		assertEquals(Integer.valueOf(Session.System_Library), sess.getEntry(Session.System_Secretary, Session.System_Library));
	}
}
