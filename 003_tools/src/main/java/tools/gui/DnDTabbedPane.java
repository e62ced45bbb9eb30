package tools.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane whose tabs can be dragged with the mouse. Dropped on another tab, a tab moves
 * there; dropped elsewhere, dragEnabledAt decides whether the drop is taken and dragEndedAt
 * reports it (both overridable). Tabs added with add(...) carry a close button (the listeners
 * hear tabClosed, then the tab is removed); a double click on a tab renames it (tabNameChanged).
 * Tabs added with addPlainTab have no close button.
 */
public class DnDTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	private final boolean plainTabs;
	private final ArrayList<JTabListener> listeners = new ArrayList<>();
	/** True while a tab without close button is inserted (also while moving one). */
	private boolean addingPlain;
	/** True while a tab is moved, so that no tabCreated is fired. */
	private boolean moving;
	private int dragIndex = -1;
	private boolean dragging;
	/** The tab selected before the last mouse press, and where that press was. */
	private int selBeforePress = -1;
	private Point pressPoint;

	/**
	 * @param plainTabs true to give no tab a close button.
	 */
	public DnDTabbedPane(boolean plainTabs) {
		this.plainTabs = plainTabs;
		addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (getSelectedIndex() >= 0) {
					fire(2, getSelectedIndex());
				}
			}
		});
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragIndex = indexAtLocation(e.getX(), e.getY());
				pressPoint = e.getPoint();
				dragging = false;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragIndex < 0 || (!dragging && pressPoint.distance(e.getPoint()) < 5)) {
					return;
				}
				if (!dragging && selBeforePress >= 0 && selBeforePress != dragIndex) {
					// the press selected the dragged tab: show again the tab it may be dropped on
					setSelectedIndex(selBeforePress);
				}
				dragging = true;
				boolean ok = indexAtLocation(e.getX(), e.getY()) >= 0 || dragEnabledAt(e.getLocationOnScreen());
				setCursor(Cursor.getPredefinedCursor(ok ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
				if (!dragging || dragIndex < 0) {
					return;
				}
				dragging = false;
				int target = indexAtLocation(e.getX(), e.getY());
				if (target >= 0) {
					moveTab(dragIndex, target);
				} else if (dragEnabledAt(e.getLocationOnScreen())) {
					dragEndedAt(e.getLocationOnScreen(), dragIndex);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				int i = indexAtLocation(e.getX(), e.getY());
				if (i >= 0 && e.getClickCount() == 2) {
					String name = JOptionPane.showInputDialog(DnDTabbedPane.this, "New tab name:", getTitleAt(i));
					if (name != null && !name.trim().isEmpty()) {
						setTitleAt(i, name.trim());
						if (getTabComponentAt(i) != null) {
							getTabComponentAt(i).revalidate();
						}
						fire(3, i);
					}
				}
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	/** Notes the selection before the look and feel changes it on a press. */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			selBeforePress = getSelectedIndex();
		}
		super.processMouseEvent(e);
	}

	/**
	 * Whether a tab dragged to screenPoint (outside the tab strip) may be dropped there. The point
	 * is a copy, free to change. This one accepts none.
	 */
	protected boolean dragEnabledAt(Point screenPoint) {
		return false;
	}

	/**
	 * A tab was dropped at screenPoint (outside the tab strip) where dragEnabledAt allowed it.
	 * This one only repaints; the tab indices are unchanged.
	 */
	protected void dragEndedAt(Point screenPoint, int draggedTabIndex) {
		repaint();
	}

	/** Moves the tab at index from to index to, keeping its title, close button and selection. */
	private void moveTab(int from, int to) {
		if (from == to) {
			return;
		}
		Component c = getComponentAt(from);
		String title = getTitleAt(from);
		boolean plain = getTabComponentAt(from) == null;
		moving = true;
		removeTabAt(from);
		addingPlain = plain;
		insertTab(title, null, c, null, to);
		addingPlain = false;
		moving = false;
		setSelectedIndex(to);
	}

	/** Inserts a tab; unless plain, with a close button. */
	@Override
	public void insertTab(String title, Icon icon, Component c, String tip, int index) {
		super.insertTab(title, icon, c, tip, index);
		if (!plainTabs && !addingPlain) {
			setTabComponentAt(index, new TabHead());
		}
		if (!moving) {
			fire(0, index);
		}
	}

	/** Adds a tab without close button. */
	public void addPlainTab(String title, Component c) {
		addingPlain = true;
		add(title, c);
		addingPlain = false;
	}

	public void setSelectedTab(int index) {
		setSelectedIndex(index);
	}

	/** Selects the first tab with the given title, if any. */
	public void changeToTabWithName(String name) {
		int i = indexOfTab(name);
		if (i >= 0) {
			setSelectedIndex(i);
		}
	}

	public void addTabListener(JTabListener l) {
		listeners.add(l);
	}

	/** kind: 0 created, 1 closed, 2 selected, 3 renamed. */
	private void fire(int kind, int index) {
		JTabEvent e = new JTabEvent(this, getComponentAt(index), getTitleAt(index));
		for (JTabListener l : new ArrayList<>(listeners)) {
			switch (kind) {
			case 0: l.tabCreated(e); break;
			case 1: l.tabClosed(e); break;
			case 2: l.tabSelected(e); break;
			default: l.tabNameChanged(e);
			}
		}
	}

	/** The tab head: the title and a close button. */
	private class TabHead extends JPanel {

		private static final long serialVersionUID = 1L;

		TabHead() {
			super(new FlowLayout(FlowLayout.LEFT, 3, 0));
			setOpaque(false);
			add(new JLabel() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getText() {
					int i = indexOfTabComponent(TabHead.this);
					return i >= 0 ? getTitleAt(i) : "";
				}
			});
			JButton closeB = new JButton("x");
			closeB.setMargin(new Insets(0, 2, 0, 2));
			closeB.setToolTipText("Close");
			closeB.setFocusable(false);
			closeB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int i = indexOfTabComponent(TabHead.this);
					if (i >= 0) {
						fire(1, i);
						i = indexOfTabComponent(TabHead.this);
						if (i >= 0) {
							removeTabAt(i);
						}
					}
				}
			});
			add(closeB);
		}
	}
}
