package tools.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button showing the selected item; a click opens a menu of the items. Dotted ("pathed")
 * items such as "a.b.c" are put into nested sub-menus "a" and "b". Choosing an item selects it
 * (full dotted name), shows it and notifies the action listeners with an ActionEvent whose
 * source is the chosen JMenuItem. Pushing the button itself notifies nobody.
 */
public class ComboMenu extends JButton {

	private static final long serialVersionUID = 1L;

	/** Marks a separator in the item list. */
	private static final String SEPARATOR = null;

	private final int maxHeight;
	private final ArrayList<String> items = new ArrayList<>();
	private String selectedItem;
	private Font menuFont;
	private Color itemColor;

	/**
	 * @param maxHeight the highest a menu may grow (pixels); longer menus continue in a "More" sub-menu.
	 */
	public ComboMenu(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/** The font of the sub-menus. */
	public void setMenuFont(Font menuFont) {
		this.menuFont = menuFont;
	}

	/** The colour of the choosable items. */
	public void setItemColor(Color itemColor) {
		this.itemColor = itemColor;
	}

	public void add(String item) {
		items.add(item);
	}

	public void addSeparator() {
		items.add(SEPARATOR);
	}

	/** Replaces all items. */
	public void set(Collection<String> newItems) {
		items.clear();
		items.addAll(newItems);
	}

	/** Selects and shows the item (it need not be one of the items). */
	public void setSelectedItem(String item) {
		selectedItem = item;
		setText(item);
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	/** A push of the button opens the menu below it. */
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setSelectedItem(e.getActionCommand());
				ActionEvent ev = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, e.getActionCommand());
				for (ActionListener l : getActionListeners()) {
					l.actionPerformed(ev);
				}
			}
		};
		JMenu root = new JMenu();
		HashMap<String, JMenu> menus = new HashMap<>();
		for (String item : items) {
			if (item == SEPARATOR) {
				root.add(new JPopupMenu.Separator());
				continue;
			}
			String[] path = item.split("\\.");
			JMenu parent = root;
			String prefix = "";
			for (int i = 0; i < path.length - 1; i++) {
				prefix += path[i] + ".";
				JMenu m = menus.get(prefix);
				if (m == null) {
					m = new JMenu(path[i]);
					if (menuFont != null) {
						m.setFont(menuFont);
					}
					menus.put(prefix, m);
					parent.add(m);
				}
				parent = m;
			}
			JMenuItem mi = new JMenuItem(path[path.length - 1]);
			mi.setActionCommand(item);
			if (itemColor != null) {
				mi.setForeground(itemColor);
			}
			mi.addActionListener(al);
			parent.add(mi);
		}
		JPopupMenu popup = new JPopupMenu();
		fill(popup, Arrays.asList(root.getMenuComponents()), Math.max(2, maxHeight / new JMenuItem("X").getPreferredSize().height));
		popup.show(this, 0, getHeight());
	}

	/** Adds the entries l to target, at most perMenu per menu level; the rest go into nested "More" menus. */
	private static void fill(Container target, List<Component> l, int perMenu) {
		for (int i = 0; i < l.size(); i++) {
			if (i == perMenu - 1 && l.size() > perMenu) {
				JMenu more = new JMenu("More");
				target.add(more);
				fill(more, l.subList(i, l.size()), perMenu);
				return;
			}
			Component c = l.get(i);
			if (c instanceof JMenu) {
				JMenu m = (JMenu) c;
				List<Component> sub = Arrays.asList(m.getMenuComponents());
				m.removeAll();
				fill(m, sub, perMenu);
			}
			target.add(c);
		}
	}
}
