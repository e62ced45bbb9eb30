package concise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.jdesktop.application.Application;
import org.junit.Test;

/**
 * The about box shows the version and leaves out what the resources do not give (needs a display).
 */
public class ConciseAboutBoxTest {

	@Test
	public void showsVersionAndLeavesOutMissingEntries() {
		// the application (not launched) whose resources the box reads
		Application.getInstance(ConciseApp.class);
		ConciseAboutBox box = new ConciseAboutBox(null);
		String text = texts(box.getContentPane());
		box.dispose();
		assertTrue(text, text.contains("Version: "));
		assertFalse(text, text.contains("not specified"));
	}

	private static String texts(Component c) {
		String s = c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "";
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				s += texts(k);
			}
		}
		return s;
	}
}
