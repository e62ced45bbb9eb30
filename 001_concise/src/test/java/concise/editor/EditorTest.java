package concise.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import concise.session.Session;

import java.awt.Component;
import java.awt.Point;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import tools.gui.DnDTabbedPane;

/**
 * A tab dropped on a divider of the current container changes nothing; dropped on a cell, its
 * main view moves there and its container leaves the tabs and the workspace (needs a display).
 */
public class EditorTest {

	@Test(timeout = 60000)
	public void tabDropMovesMainViewIntoCell() throws Exception {
		final Session s = Session.newInstance("Matilde", "editorTestUser", "nopass");
		SwingUtilities.invokeAndWait(() -> {
			try {
				Editor ed = s.getEditor();
				JFrame f = new JFrame();
				f.add(ed);
				f.setSize(1000, 800);
				f.setVisible(true);
				DnDTabbedPane tp = (DnDTabbedPane) ed.getTopComponent();
				EditorViewContainer target = (EditorViewContainer) ed.getCurrentViewContainer();
				EditorViewContainer source = ed.createNewViewContainer(Session.System_Users);
				tp.setSelectedIndex(0);
				f.validate();
				Method drop = DnDTabbedPane.class.getDeclaredMethod("dragEndedAt", Point.class, int.class);
				drop.setAccessible(true);
				Component cell = target.getComponent(0, 0);
				// just right of the top left cell: on the divider
				drop.invoke(tp, screen(target, cell.getX() + cell.getWidth() + 1, cell.getY() + 2), 1);
				assertEquals(2, tp.getTabCount());
				drop.invoke(tp, screen(target, cell.getX() + cell.getWidth() / 2, cell.getY() + cell.getHeight() / 2), 1);
				assertEquals(1, tp.getTabCount());
				assertSame(source.getMainView(), target.getView(150));
				assertEquals(1, s.getWorkspace().getAllViewContainerIds().size());
				f.dispose();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
	}

	private static Point screen(Component c, int x, int y) {
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, c);
		return p;
	}
}
