package tools.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A panel showing a content component and popping an option menu on a right click on that
 * content. The mouse listener sits on the content itself, so the menu works also when the
 * content is later placed elsewhere (e.g. into a scroll pane).
 */
public class PopupPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JComponent content;
	private final ArrayList<PopupPanelListener> listeners = new ArrayList<>();
	/** The menu title and items; the constructor's options until setPopupMenu is called. */
	private String menuTitle;
	private ArrayList<JComponent> menuItems = new ArrayList<>();
	private boolean active = true;
	private Point menuPos, menuScreenPos;

	private final MouseAdapter ml = new MouseAdapter() {
		// On click, so the content's own (earlier registered) handlers have seen the click first.
		@Override
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				showMenu(e.getPoint());
			}
		}
	};

	/** Reports the chosen item; one instance, so items kept between menus get it only once. */
	private final ActionListener al = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			fire(1, e.getActionCommand());
		}
	};

	/**
	 * @param title the title of the menu ("" for none).
	 * @param options the items of the menu until setPopupMenu is called.
	 * @param content the component to show, may be null (see setContent).
	 */
	public PopupPanel(String title, String[] options, JComponent content) {
		super(new BorderLayout());
		menuTitle = title;
		for (String o : options) {
			menuItems.add(new JMenuItem(o));
		}
		setContent(content);
	}

	public void setContent(JComponent c) {
		if (content != null) {
			content.removeMouseListener(ml);
			remove(content);
		}
		content = c;
		if (c != null) {
			c.addMouseListener(ml);
			add(c, BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public void addPopupPanelListener(PopupPanelListener l) {
		listeners.add(l);
	}

	/**
	 * Sets the menu: a title ("" for none) and items (JMenu, JMenuItem, JSeparator, nested menus).
	 */
	public void setPopupMenu(String title, ArrayList<JComponent> items) {
		menuTitle = title;
		menuItems = items;
	}

	/** False keeps the menu from showing. */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Lets the listeners prepare the menu, then shows it at p (content coordinates).
	 */
	protected void showMenu(Point p) {
		menuPos = new Point(p);
		menuScreenPos = new Point(p);
		SwingUtilities.convertPointToScreen(menuScreenPos, content);
		fire(0, null);
		if (!active || menuItems == null || menuItems.isEmpty()) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		if (menuTitle != null && !menuTitle.isEmpty()) {
			menu.add(new JLabel(menuTitle));
			menu.addSeparator();
		}
		for (JComponent c : menuItems) {
			listen(c);
			menu.add(c);
		}
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				fire(2, null);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				fire(3, null);
			}
		});
		menu.show(content, p.x, p.y);
	}

	/** Adds al to every leaf item below c (once). */
	private void listen(Component c) {
		if (c instanceof JMenu) {
			for (Component s : ((JMenu) c).getMenuComponents()) {
				listen(s);
			}
		} else if (c instanceof JMenuItem) {
			((JMenuItem) c).removeActionListener(al);
			((JMenuItem) c).addActionListener(al);
		}
	}

	/** kind: 0 will become visible, 1 option selected, 2 will become invisible, 3 canceled. */
	private void fire(int kind, String option) {
		PopupPanelEvent e = new PopupPanelEvent(this, option, menuPos, menuScreenPos);
		for (PopupPanelListener l : new ArrayList<>(listeners)) {
			switch (kind) {
			case 0: l.popupMenuWillBecomeVisible(e); break;
			case 1: l.popupOptionSelected(e); break;
			case 2: l.popupMenuWillBecomeInvisible(e); break;
			default: l.popupMenuCanceled(e);
			}
		}
	}
}
