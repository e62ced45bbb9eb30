package concise.editor.graphview;

import static org.junit.Assert.assertFalse;

import concise.session.Session;

import org.junit.Test;

/**
 * The graph view menu is built in every new session, as after Edit > Reset (needs a display).
 */
public class GraphViewToolsetTest {

	@Test
	public void menuIsBuiltInEachNewSession() throws Exception {
		for (String user : new String[] {"menuTestUserA", "menuTestUserB"}) {
			Session s = Session.newInstance("Matilde", user, "nopass");
			GraphView v = new GraphView(s, s.getWorkspace().getViewId(Session.System_Secretary), Session.System_Secretary);
			assertFalse(new GraphViewToolset(v).getToolOptions(null).isEmpty());
		}
	}
}
