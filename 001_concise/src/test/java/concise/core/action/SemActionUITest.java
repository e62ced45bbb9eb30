/*
 * Checks that the dialog opened by chooseSemAction ignores a lone Enter release and closes as Ok
 * on a full press and release. While the test thread waits inside chooseSemAction, a helper thread
 * drives the dialog. The helper polls the open windows for the visible dialog, then sends key
 * events to its first text field on the event thread.
 */
package concise.core.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import concise.Components;
import concise.session.Session;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "valid sem" dialog ignores the release of an Enter pressed before it opened (the file
 * chooser's), and takes an Enter pressed in it as Ok. Needs a display.
 */
public class SemActionUITest {

	/**
	 * The timeout stops the test if the dialog never shows, since the polling loop would otherwise
	 * spin forever.
	 */
	@Test(timeout = 60000)
	public void onlyAnEnterPressedInTheDialogActsAsOk() throws Exception {
		Session.newInstance("Matilde", "semActionTestUser", "nopass");
		final boolean[] stayedOpen = {false};
		new Thread(() -> {
			try {
				SemActionUI d = null;
				while (d == null) {
					Thread.sleep(100);
					for (Window w : Window.getWindows()) {
						if (w instanceof SemActionUI && w.isVisible()) d = (SemActionUI) w;
					}
				}
				JTextField handle = Components.find(d, JTextField.class);
				// A release with no press before it, like the one left over from the file
				// chooser's Enter.
				SwingUtilities.invokeAndWait(() -> enter(handle, KeyEvent.KEY_RELEASED));
				// Read right after the release has been handled, because invokeAndWait returns
				// only then.
				stayedOpen[0] = d.isVisible();
				SwingUtilities.invokeAndWait(() -> {
					enter(handle, KeyEvent.KEY_PRESSED);
					enter(handle, KeyEvent.KEY_RELEASED);
				});
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}).start();
		SemAction a = SemActionUI.chooseSemAction(null, "semTestHandle", "semTestField", "semTestEntry", true, false);
		assertTrue(stayedOpen[0]);
		assertNotNull(a);
	}

	private static void enter(JTextField t, int id) {
		// The listeners are called directly instead of posting the event, so the handling has
		// finished once invokeAndWait returns.
		KeyEvent e = new KeyEvent(t, id, 0, 0, KeyEvent.VK_ENTER, '\n');
		for (KeyListener l : t.getKeyListeners()) {
			if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
		}
	}
}
