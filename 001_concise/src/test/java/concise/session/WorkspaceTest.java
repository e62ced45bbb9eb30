package concise.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A view container is found by the root of its centre view (a new view on that object then
 * switches to its tab), and no longer once it is removed.
 */
public class WorkspaceTest {

	@Test
	public void containerIsFoundByItsMainViewRoot() throws Exception {
		Session s = Session.newInstance("Matilde", "workspaceTestUser", "nopass");
		Workspace w = s.getWorkspace();
		int c = w.addNewViewContainer();
		w.setViewInContainer(c, 60, "GraphView", Session.System_Users);
		assertTrue(w.isViewContainer(Session.System_Users));
		assertFalse(w.isViewContainer(Session.System_Library));
		w.removeViewContainer(c);
		assertFalse(w.isViewContainer(Session.System_Users));
	}
}
