/*
 * Builds an editable form for a type definition: a header row with system-name and type-name
 * fields, then one row per entry, each pairing a qualifier combo box with that qualifier's editor
 * panel. Each qualifier may be used by at most one row, so every qualifier list is the registry's
 * qualifier names minus those already chosen. A single shared New button sits on the last row and
 * Remove buttons appear only when two or more rows exist; setButtons must run after any row is
 * added or removed to keep this layout. editTypeDef shows the form in a modal OK/Cancel dialog
 * and, on OK, builds the result with getTypeDef.
 */
package concise.types.def;

import concise.session.Session;
import concise.types.entries.TypeEntry;
import concise.types.entries.TypeEntryCollection;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

/**
 * A {@link TypeDef} user interface. This panel provides a way
 * for the user to input a new {@link TypeDef}.
 */
public class TypeDefUI extends JPanel {

	private AutoSuggestJComboBox systemNameTF;
	private AutoSuggestJComboBox defNameTF;
	/**
	 * Row order here is both the display order and the order in which getTypeDef adds entries.
	 */
	private ArrayList<TypeEntryUIPanel> entryPanels;
	private GridBagConstraints gbc;
	private JButton newDefB; 
	/**
	 * Only ever grows, so new rows always go below the previous ones even after a removal leaves
	 * an empty grid row.
	 */
	private int ycount;

	private static final Insets LAYOUTINSETS = new Insets(1, 1, 1, 1);
	private static final Insets BUTTONINSETS = new Insets(2, 2, 2, 2);
	
	public TypeDefUI() {
		this(null);
	}
	
	public TypeDefUI(TypeDef def) {	
		// init main objects
		setLayout(new GridBagLayout());
		// One constraints object is shared by every row; MyUtils.addComp sets the position for
		// each add.
		gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = LAYOUTINSETS;
		
		ycount = 1;
		
		newDefB = new JButton("New");
		newDefB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				newEntry();
			}
		});
		newDefB.setMargin(BUTTONINSETS);
		
		// BUILD GUI
		
		// first part
		JPanel pan = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
		systemNameTF = new AutoSuggestJComboBox(Session.getInstance().getAllNames());
		systemNameTF.setPreferredSize(new Dimension(50, 20));
		pan.add(new JLabel("Type System:")); 
		pan.add(systemNameTF);
		
		defNameTF = new AutoSuggestJComboBox(Session.getInstance().getAllNames());
		defNameTF.setPreferredSize(new Dimension(50, 20));
		pan.add(new JLabel("Type Name:")); 
		pan.add(defNameTF);
		
		MyUtils.addComp(this, pan, gbc, 1, ycount++, 2, 1);
		
		entryPanels = new ArrayList<>();

		if (def != null && !def.getEntries().isEmpty()) {
			// edit old def.	
			systemNameTF.setText(def.getSystemName());
			defNameTF.setText(def.getName());
			
			for (TypeEntryCollection coll : def.getEntries())
				for (TypeEntry e : coll.getEntries()) {
					// Recomputed per entry so that a second entry with an already used qualifier
					// is skipped and only the first of each qualifier gets a row.
					ArrayList<String> qualifiers = getAvailableQualifiers();
					if (qualifiers.contains(e.getQualifierName())) 
						entryPanels.add(new TypeEntryUIPanel(e.getEditorPanel()));
				}
		} else { 
			// At least one row is shown for a new or empty definition when any qualifier exists;
			// there is no parent yet, so newEntry skips its revalidation.
			newEntry();
		}

		// add main entry panels
		for (TypeEntryUIPanel p : entryPanels) 
			MyUtils.addComp(this, p, gbc, 1, ycount++, 1, 1);

		setButtons();
	}


	private void newEntry() {
		ArrayList<String> qualifiers = getAvailableQualifiers();
		// When all qualifiers are in use, no row is added.
		if (!qualifiers.isEmpty()) {
			TypeEntryUIPanel pan = new TypeEntryUIPanel();
			entryPanels.add(pan);
			MyUtils.addComp(this, pan, gbc, 1, ycount++, 1, 1);
		}
		
		setButtons();
		
		// Inside editTypeDef the parent is the scroll pane's viewport, and its parent is the
		// scroll pane itself.
		if (getParent() != null) {
			getParent().getParent().validate();
			getParent().getParent().repaint();
		}
	}

	private void removeEntry(TypeEntryUIPanel entry) {
		int ind = entryPanels.indexOf(entry);
		// The panel is removed from the layout before the list so that both still refer to the
		// same row.
		remove(entryPanels.get(ind));
		entryPanels.remove(ind);

		setButtons();
		
		getParent().getParent().validate();
		getParent().getParent().repaint();
	}
	
	/**
	 * Creates a new TypeDefinition by displaying it
	 * in a dialog and returning the changed definition
	 * upon success. Otherwise returns null. 
	 * @param pos The desired center of the window, or null.
	 * @param size The size of the dialog.
	 * @return The new TypeDef or null
	 */
	public static TypeDef createTypeDef(Point pos, Dimension size) {
		return editTypeDef(null, pos, size);
	}
	
	public static TypeDef editTypeDef(TypeDef def, Point pos, Dimension size) {
		JPanel pan = new JPanel(new BorderLayout());
		TypeDefUI td = new TypeDefUI(def);
		pan.add(new JScrollPane(td), BorderLayout.CENTER);
		JOptionPane pane = new JOptionPane(pan, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		javax.swing.JDialog dialog = pane.createDialog(null, "Please enter a type definition:");
	
		// A null position means the dialog is centred on the screen.
		if (pos == null) {
			Dimension d = MyUtils.getScreenSize();
			pos = new Point(d.width/2, d.height/2);
		}
		// The given point is treated as the centre, e.g. centre (500, 400) with size 300x200 gives
		// a top-left of (350, 300).
		pos = new Point(pos.x - size.width/2, pos.y - size.height/2);

		dialog.setSize(size);
		dialog.setLocation(pos);
		
		// The JOptionPane dialog is modal, so this blocks until the user closes it.
		dialog.setVisible(true);
		dialog.dispose();
		// the value is null when the dialog was closed without a button
		if (pane.getValue() instanceof Integer && (int) pane.getValue() == JOptionPane.OK_OPTION) 
			return td.getTypeDef();
		else
			return null;
	}
	
	/**
	 * Assembles this {@link TypeDef} by collecting its {@link TypeEntry}s.
	 * @return The {@link TypeDef}; not null.
	 */
	public TypeDef getTypeDef() {
		// A field left empty is passed on as its text, with no check.
		TypeDef te = new TypeDef(defNameTF.getText(), systemNameTF.getText());
		for (TypeEntryUIPanel pui : entryPanels) 
			te.add(pui.getTypeEntry());
		
		return te;
	}
	
	/**
	 * With three rows, all get Remove and only the third gets New; with one row the check below
	 * takes Remove away again.
	 */
	private void setButtons() {
		for (int i = 0; i < entryPanels.size(); i++) {
			entryPanels.get(i).setHasDelButton(true);
			if (i == entryPanels.size()-1)
				entryPanels.get(i).setHasNewButton(true);
			else
				entryPanels.get(i).setHasNewButton(false);
		}
		
		if (entryPanels.size() == 1)
			entryPanels.get(0).setHasDelButton(false);
	}
	
	/**
	 * With registry names A, B, C and rows using A and C, the result is [B].
	 */
	public ArrayList<String> getAvailableQualifiers() {
		ArrayList<String> types = new ArrayList<String>();
		for (int id : TypeEntryRegistry.getAllIds()) 
			types.add(concise.session.Session.getInstance().getName(id));
		
		// Row panels ask for this list while being built, before they are in entryPanels, so their
		// own qualifier is still included.
		for (TypeEntryUIPanel p : entryPanels)
			types.remove(p.getQualifierName());
	
		return types;
	}
	
	/**
	 * Inner class so that it can share newDefB, BUTTONINSETS, removeEntry and
	 * getAvailableQualifiers with the outer panel.
	 */
	private class TypeEntryUIPanel extends JPanel {
		private JComboBox qualifierCB;
		private JButton remDefB;
		private boolean hasNewButton = false;
		private boolean hasDelButton = false;
		private TypeEntryUI entryUI;
		private TypeEntryUIPanel thisEUIP = this;
		
		public TypeEntryUIPanel() {
			this(null);
		}
		
		/**
		 * Create a TypeEntryUIPanel for the given {@link TypeEntryUI}.
		 * @param entryUI The TypeEntryUI
		 */
		public TypeEntryUIPanel(TypeEntryUI entryUI) {
			// Offers only the qualifiers not taken by other rows.
			qualifierCB = new JComboBox(getAvailableQualifiers().toArray());
			// dont initialize new panel with duplicate qualifiers
			// (e.g. two CONTAINS)
			
			if (entryUI != null) {
				this.entryUI = entryUI;
				qualifierCB.setSelectedItem(entryUI.getQualifierName());
			}
			
			qualifierCB.setPreferredSize(new Dimension(95, 20));
			qualifierCB.addPopupMenuListener(new PopupMenuListener() {	
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// The list excludes this row's own qualifier, so it is added back before the
					// model is replaced and reselected afterwards.
					ArrayList<String> qualifiers = getAvailableQualifiers();
					JComboBox source = (JComboBox) e.getSource();
					String sel = (String) source.getSelectedItem();
					qualifiers.add(sel);
					source.setModel(new DefaultComboBoxModel(qualifiers.toArray()));
				
					source.setSelectedItem(sel);
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {} 
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
			
			qualifierCB.addActionListener(new ActionListener() {	
				@Override
				public void actionPerformed(ActionEvent e) {
					refresh();
				}
			});
			
			remDefB = new JButton("Remove");
			remDefB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeEntry(thisEUIP);
				}
			});
			remDefB.setMargin(BUTTONINSETS);

			setLayout(new FlowLayout(FlowLayout.LEFT));
			add(qualifierCB);
			add(new JLabel(" > "));
		
			refresh();
		}

		/**
		 * Swaps the editor panel whenever the qualifier changes and re-adds the buttons after it
		 * so they stay at the right of the row.
		 */
		public void refresh() {
	
			String qualifier = (String) qualifierCB.getSelectedItem();
			
			if (entryUI != null)
				remove(entryUI);
		
			// A fresh row gets a new entry from the registry; an instantiation failure is only
			// printed and leaves entryUI null.
			if (entryUI == null) {
				try {
					TypeEntry te = TypeEntryRegistry.getInstance(qualifier);
					entryUI = te.getEditorPanel();
				} catch (InstantiationException ex) {
					ex.printStackTrace();
				} 
			} else if (!qualifier.equals(entryUI.getQualifierName())){
				try {
					TypeEntry te = entryUI.getTypeEntry();
					entryUI = te.convertTo(qualifier).getEditorPanel();
				} catch (InstantiationException ex) {
					ex.printStackTrace();
				} 
			}
			
			add(entryUI);
			addButtons();
			super.validate();
		
			// For a row inside editTypeDef this is the viewport; it is null while the form is
			// still being built.
			if (getParent() != null && getParent().getParent() != null) {
				getParent().getParent().validate();
				getParent().getParent().repaint();
			}
		}

		private TypeEntry getTypeEntry() {
			return entryUI.getTypeEntry(); 
		}
		
		private String getQualifierName() {
			return entryUI.getQualifierName();
		}
		
		private void removeButtons() {
			// Adding a component to a container removes it from its old parent in Swing, which is
			// how the shared New button moves to whichever row is last.
			remove(newDefB);
			remove(remDefB);
		}
		
		private void addButtons() {
			if (hasDelButton) 
				add(remDefB);
			// Once every qualifier is used, no row shows New.
			if (hasNewButton && !getAvailableQualifiers().isEmpty())
				add(newDefB);
		}
		
		public void setHasDelButton(boolean hasDelButton) {
			this.hasDelButton = hasDelButton;
			removeButtons();
			addButtons();
		}
		
		public void setHasNewButton(boolean hasNewButton) {	
			this.hasNewButton = hasNewButton;
			removeButtons();
			addButtons();
		}
	}
}
