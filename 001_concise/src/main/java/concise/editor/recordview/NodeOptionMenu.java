/*
 * Context menu for a record tree node, rebuilt on each show call from the node's current state.
 * Add child, Delete, Jump to next error and Add missing fields always appear. Expand or Fold,
 * Expand all, Join, Join all and Remove empty children appear only when the node is not a leaf, is
 * joinable, has root data or has children. Each item's listener calls the matching method on the
 * node captured when the menu was shown, at the moment it is clicked.
 */
package concise.editor.recordview;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class NodeOptionMenu extends JPopupMenu {

	public NodeOptionMenu() {
		super();
	};
	public NodeOptionMenu(String title) {
		super(title);
	};

	public void show(Component invoker, int x, int y, final RecordUnitTreeNode node) {
		// Clears the items from the previous show, so entries do not pile up across calls.
		removeAll();

		JMenuItem addMI = new JMenuItem("Add new empty child");
		this.add(addMI);
		addMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// addEmptyChild returns the new child, and setChildren(true) is then called on
				// that child, not on this node.
				node.addEmptyChild().setChildren(true);
			}
		});

		// Only one of Expand or Fold is offered, chosen by whether the node is currently folded.
		if (!node.isLeaf()) {
			if (node.isFolded()) {
				JMenuItem addMI2 = new JMenuItem("Expand");
				this.add(addMI2);
				addMI2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						node.expand();
					}
				});
			} else {
				JMenuItem addMI2 = new JMenuItem("Fold");
				this.add(addMI2);
				addMI2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						node.fold();
					}
				});
			}
		};

		JMenuItem deleteMI = new JMenuItem("Delete");
		this.add(deleteMI);
		deleteMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				node.delete();
			}
		});


		if (!node.isLeaf()) {
			JMenuItem addMI3 = new JMenuItem("Expand all children");
			this.add(addMI3);
			addMI3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					node.expandAll();
				}
			});
		};

		JMenuItem jumpNextErrMI = new JMenuItem("Jump to next error");
		this.add(jumpNextErrMI);
		jumpNextErrMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				node.expandNextError();
			}
		});

		if (node.isJoinable()) {
			JMenuItem joinMI = new JMenuItem("Join type setter");
			this.add(joinMI);
			joinMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					node.join();
				}
			});
		};

		if (node.hasRootData()) {
			JMenuItem joinAllMI = new JMenuItem("Join all type setters");
			this.add(joinAllMI);
			joinAllMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					node.joinAll();
				}
			});
		};

		JMenuItem compMI = new JMenuItem("Add All Missing Fields");
		this.add(compMI);
		compMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				node.createMissingChildren();
				// As with removing empty children below, setChildren(true) is called on this node
				// after its child list changes.
				node.setChildren(true);
			}
		});

		if (node.getChildCount() > 0) {
			JMenuItem remEmptyChMI = new JMenuItem("Remove Empty Children");
			this.add(remEmptyChMI);
			remEmptyChMI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					node.removeEmptyChildren();
					node.setChildren(true);
				}
			});		
		};
		


		// All items are added before super.show, so the popup is laid out with the full list.
		super.show(invoker, x, y);
	};

};
