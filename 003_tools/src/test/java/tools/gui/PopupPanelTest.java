package tools.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PopupPanelTest {

	private String selected;

	/**
	 * A right click on the content lets the listener set the menu; choosing an item of a sub-menu
	 * reports the item's action command (the option id), not its text.
	 */
	@Test(timeout = 20000)
	public void rightClickOnContentDeliversOptionId() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				final JLabel content = new JLabel("content");
				final PopupPanel pp = new PopupPanel("", new String[0], content);
				pp.addPopupPanelListener(new PopupPanelAdapter() {
					@Override
					public void popupMenuWillBecomeVisible(PopupPanelEvent e) {
						JMenu m = new JMenu("Node options");
						JMenuItem mi = new JMenuItem("New view");
						mi.setActionCommand("NEW_VIEW");
						m.add(mi);
						ArrayList<JComponent> items = new ArrayList<>();
						items.add(m);
						pp.setPopupMenu("Options", items);
					}

					@Override
					public void popupOptionSelected(PopupPanelEvent e) {
						selected = e.getSelectedOption();
					}
				});
				JFrame f = new JFrame();
				f.add(pp);
				f.setSize(200, 200);
				f.setVisible(true);
				content.dispatchEvent(new MouseEvent(content, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON3));
				find("New view").doClick();
				f.dispose();
			}
		});
		assertEquals("NEW_VIEW", selected);
	}

	/** The menu item with the text, searched in all windows (the menu may be a window of its own). */
	private static JMenuItem find(String text) {
		for (Window w : Window.getWindows()) {
			JMenuItem mi = find(w, text);
			if (mi != null) {
				return mi;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static JMenuItem find(Component c, String text) {
		if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
			return (JMenuItem) c;
		}
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : children) {
			JMenuItem mi = find(k, text);
			if (mi != null) {
				return mi;
			}
		}
		return null;
	}
}
