package concise.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import concise.Components;
import concise.core.memory.SemTemplate;
import concise.editor.recordview.RecordUnitTreeNode;
import concise.editor.recordview.RecordView;
import concise.editor.recordview.RecordViewPanel;
import concise.session.Session;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * A record read back from memory, as the record editor of the graph view does, is added again
 * although its inner node has no type (Object); the record view of an untyped node shows its
 * children, and a record view with every root deleted still gives its sheet.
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

	/** Needs a display. */
	@Test
	public void recordViewOfUntypedNodeShowsItsChildren() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordRootTestUser", "nopass");
		int user = sess.getUser().getRootId();
		sess.addSem(new SemTemplate(user, "recViewField", "RecViewLeaf"));
		RecordViewPanel p = Components.find(new RecordView(sess, null, user).getMainComponent(), RecordViewPanel.class);
		Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) p.getTree().getModel().getRoot()).depthFirstEnumeration();
		boolean shown = false;
		while (nodes.hasMoreElements()) {
			TreeNode n = nodes.nextElement();
			shown |= n instanceof RecordUnitTreeNode && ((RecordUnitTreeNode) n).getRu().getFieldName().equals("recViewField");
		}
		assertTrue(shown);
	}

	/** With every record root deleted the view still gives its sheet. Needs a display. */
	@Test
	public void recordViewWithoutRootsGivesItsSheet() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordRootTestUser", "nopass");
		RecordViewPanel p = Components.find(new RecordView(sess, null, null, null, Session.System_Secretary).getMainComponent(), RecordViewPanel.class);
		for (RecordUnitTreeNode n : p.getRecordRoots()) p.deleteRoot(n);
		assertTrue(p.getRecordSheet().getRecordRoots().isEmpty());
	}

	/** A child written with its own type system is typed from it, not from the sheet's system. */
	@Test
	public void childWithOwnTypeSystemIsTypedFromIt() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordRootTestUser", "nopass");
		sess.add(TypeSheetParser.parseTypeSystem("RecTsA::ExternalTypes\n\nPt:\nallOf> x=Double\n\nBox:\nallOf> p=Pt\n", sess), null);
		TypeSystem b = TypeSheetParser.parseTypeSystem("RecTsB::ExternalTypes\n\nPt:\nallOf> y=Double\n", sess);
		sess.add(b, null);
		RecordSheet rs = RecordSheet.parseRecordSheet(sess, "RecTsBox::English, RecTsA\nRecTsBox(Box)>p(RecTsB:Pt)><<");
		sess.add(rs);
		int p = sess.getChildrenExcludingType(rs.getRootId(sess)).get(0).getEntry();
		assertEquals(Integer.valueOf(sess.getNameId("Pt", sess.getCurrentLangId(), b.getRootId())), sess.getTypeId(p));
	}
}
