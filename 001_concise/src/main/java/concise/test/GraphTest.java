/*
 * Builds a small set of sems by hand under the test user's root and shows them in the graph view
 * of a Swing editor window. The session is opened first, then the editor view container and its
 * main graph view are created for the user root. The string templates are added next, and finally
 * the root node is activated. The `addSem` calls all run before `setActiveNode`, so the view is
 * activated only once every entry is in the session.
 */
package concise.test;

import concise.core.ConciseException;
import concise.core.graph.SemNode;
import concise.core.memory.SemTemplate;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.session.Session;

import javax.swing.JFrame;

import tools.MyUtils;

public class GraphTest {
	
	public static void main(String[] args) throws ConciseException {
		String userName = "testUser";
		Session sess = Session.newInstance("Matilde", userName, "nopass");
		int userRoot = sess.getUser().getRootId();
		
		Editor editor = sess.getEditor();
		EditorViewContainer c = editor.createNewViewContainer(userRoot);
		GraphView gw = (GraphView)c.getMainView();
		
		// The first group hangs off the user root. The later templates refer back to names used in
		// earlier templates, such as `#h` and `term_lhs`, so the entries link to one another.
		sess.addSem(new SemTemplate(userRoot, "GraphTest", "#h"));
		sess.addSem(new SemTemplate("#h", "RHS", "12"));
		sess.addSem(new SemTemplate("#h", "LHS", "term_lhs"));
		sess.addSem(new SemTemplate("#h", "OP", "EQUAL"));
		sess.addSem(new SemTemplate("term_lhs", "1", "7"));
		sess.addSem(new SemTemplate("term_lhs", "2", "5"));
		sess.addSem(new SemTemplate("term_lhs", "OP", "PLUS"));
		// Repeats the `term_lhs`/`OP`/`PLUS` template from the line above with its first and third
		// arguments swapped, so the pair points both ways.
		sess.addSem(new SemTemplate("PLUS", "OP", "term_lhs"));
		
		
		sess.addSem(new SemTemplate(userRoot, "GraphTest2", "#h2"));
		sess.addSem(new SemTemplate("#h2", "RHS2", "122"));
		sess.addSem(new SemTemplate("#h2", "LHS2", "term_lhs2"));
		sess.addSem(new SemTemplate("#h2", "OP2", "EQUAL2"));
		sess.addSem(new SemTemplate("EQUAL2", "OP3", "#h2"));
		
		// These three templates join nodes of the first group (`7`, `EQUAL`, `12`) to `EQUAL2` in
		// the second, so the two groups are connected.
		sess.addSem(new SemTemplate("7", "test", "EQUAL2"));
		sess.addSem(new SemTemplate("EQUAL", "test", "EQUAL2"));
		sess.addSem(new SemTemplate("12", "test", "EQUAL2"));
		
		// Looks up the user root in the view's own graph and makes it the active node after all
		// entries are added.
		gw.setActiveNode(gw.getGraph().findNode(userRoot), true, true);
		
		JFrame f = new JFrame();
		f.add(editor);
		f.setSize(1024, 768);
		MyUtils.centerOnScreen(f);
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
