/*
 * Drives a LoginDialog as a user would: the test thread blocks in setVisible while a second thread
 * waits until the dialog shows, fills in the name, password and Remember box, and presses Login on
 * the event thread. Once setVisible returns, the test reads back what the dialog reports.
 */
package tools.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginDialogTest {

	/**
	 * setVisible blocks until Login is pushed; then the dialog returns what was typed into it.
	 */
	@Test(timeout = 20000)
	public void returnsWhatWasTyped() throws Exception {
		final LoginDialog d = new LoginDialog(null, "Login", null, "", "", false, false, true);
		Thread user = new Thread() {
			@Override
			public void run() {
				try {
					// Polling is needed because setVisible blocks the test thread, so nothing else
					// can signal when the dialog appears.
					while (!d.isShowing()) {
						Thread.sleep(50);
					}
					// Swing components must be changed on the event dispatch thread; invokeAndWait
					// runs the edits there.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							for (Component c : all(d)) {
								// JPasswordField is a subclass of JTextField, so it must be tested
								// first or it would receive the user name.
								if (c instanceof JPasswordField) {
									((JPasswordField) c).setText("secret");
								} else if (c instanceof JTextField) {
									((JTextField) c).setText("anna");
								} else if (c instanceof JCheckBox && ((JCheckBox) c).getText().startsWith("Remember")) {
									((JCheckBox) c).doClick();
								}
							}
							// A second pass clicks Login only after all fields are set, since the
							// click closes the modal dialog.
							for (Component c : all(d)) {
								if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals("Login")) {
									((AbstractButton) c).doClick();
								}
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		user.start();
		d.setVisible(true);
		assertTrue(d.loginPushed());
		assertFalse(d.newUserPushed());
		assertEquals("anna", d.getUsername());
		assertEquals("secret", d.getPassword());
		assertTrue(d.rememberLogin());
	}

	/**
	 * Collects every descendant depth-first, so fields are found however deeply they are nested.
	 */
	private static java.util.List<Component> all(Container c) {
		java.util.List<Component> l = new java.util.ArrayList<>();
		for (Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof Container) {
				l.addAll(all((Container) k));
			}
		}
		return l;
	}
}
