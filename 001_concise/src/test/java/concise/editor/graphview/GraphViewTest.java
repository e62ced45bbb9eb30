/*
 * Tests a graph view on r -f-> a in a session created once for the whole class. The toolbar, the
 * offered options, the zoom key and Modify node are each tested. The tests share the session and
 * the view, and JUnit fixes no order among them, so each test that adds sems uses ids it takes
 * fresh. The shared state is held in static fields, because @BeforeClass runs once and is static.
 */
package concise.editor.graphview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import concise.Components;
import concise.core.graph.SemEdge;
import concise.core.graph.SemNode;
import concise.core.memory.SemTemplate;
import concise.session.Session;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;

import tools.gui.AutoSuggestJTextField;
import tools.gui.NonModalJOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A graph view on r -f-> a of a fresh session: its toolbar buttons, the offered options, the
 * zoom key and Modify node. One session and view serve all tests.
 */
public class GraphViewTest {

	private static Session sess;
	private static int r, f, a;
	private static GraphView view;

	@BeforeClass
	public static void createView() throws Exception {
		sess = Session.newInstance("Matilde", "graphViewTestUser", "nopass");
		r = sess.getNextFreeObjectId();
		f = sess.getNextFreeObjectId();
		a = sess.getNextFreeObjectId();
		sess.addSem(r, f, a);
		// The view id comes from the session's workspace, so this view and the workspace calls
		// below refer to the same view.
		view = new GraphView(sess, sess.getWorkspace().getViewId(r), r);
	}

	@Test
	public void toolbarButtonRunsItsOption() {
		int b = sess.getNextFreeObjectId();
		// Added with undo so that the Undo button has a step to take back.
		sess.addSemWithUndo(new SemTemplate(a, f, b));
		JButton undo = null;
		for (Component c : new GraphViewToolset(view).getComponents()) {
			if (c instanceof JButton && ((JButton) c).getText().equals("Undo")) undo = (JButton) c;
		}
		// Clicking runs the button's tool option, which takes back a -f-> b.
		undo.doClick();
		assertNull(sess.getEntry(a, f));
		assertFalse(sess.canUndo());
	}

	@Test
	public void showNodesIsOfferedOnlyForHiddenNodes() {
		GraphViewToolset ts = new GraphViewToolset(view);
		assertFalse(ts.isAllowedToolOption("UNLOCK_NODE", null));
		// Making a a silent node of this view is what allows UNLOCK_NODE.
		sess.getWorkspace().setSilentNode(sess.getWorkspace().getViewId(r), a, true);
		assertTrue(ts.isAllowedToolOption("UNLOCK_NODE", null));
	}

	@Test
	public void plusKeyZoomsInBeforeAnyMouseMove() {
		GraphViewPanel p = new GraphViewPanel(view);
		double before = p.getScaling();
		// Shift with the equals key gives '+'. The event goes straight to keyPressed, with no
		// mouse event before it.
		p.keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_EQUALS, '+'));
		assertTrue(p.getScaling() > before);
	}

	@Test
	public void modifyNodeReplacesItsParentEdge() {
		int g = sess.getNextFreeObjectId();
		int c = sess.getNextFreeObjectId();
		sess.addSem(r, g, c);
		// Activating r brings its children into the view's graph, so c can be found.
		view.activateNodes(new ArrayList<>(Collections.singletonList(r)));
		SemNode node = (SemNode) view.getGraph().findNode(c);
		SemEdge edge = node.getParentEdges().get(0);
		// Passing the existing parent edge opens the edit dialog for it.
		view.newEdge(null, null, (SemNode) edge.getSource(), node, edge);
		// The dialog is found among the visible windows, given the new field name and confirmed.
		for (Window w : Window.getWindows()) {
			if (w instanceof NonModalJOptionPane && w.isVisible()) {
				Components.find(w, AutoSuggestJTextField.class).setText("modifiedField");
				((NonModalJOptionPane) w).ok();
			}
		}
		// The old field g is gone from r, and r now reaches c through the id of the new name.
		assertNull(sess.getEntry(r, g));
		assertEquals(Integer.valueOf(c), sess.getEntry(r, sess.getNameId("modifiedField")));
	}
}
