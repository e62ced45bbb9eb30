/*
 * Shows variables as labelled text fields, sorted so that numeric suffixes order by value, and
 * writes numeric edits back into the map given to the constructor. validate() builds the grid once
 * from the sorted map, and each field turns red while its text does not parse as a double.
 * getValues() copies the parseable fields into that same map under the original names.
 */
package tools.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import tools.MyUtils;

/**
 * A GUI element that allows the GUI-based update of values.
 */
public class ValueEditor extends JPanel {
	private static final Border bevelB = BorderFactory.createBevelBorder(BevelBorder.RAISED);
	/**
	 * The caller's map; getValues() writes into it directly.
	 */
	private HashMap varValsMap;
	/**
	 * Sorted view keyed by VarName, used only to order the rows.
	 */
	private TreeMap vmap;
	private boolean changed;
	private final JLabel keyL = new JLabel("Variable", JLabel.CENTER);
	private final JLabel valueL = new JLabel("Value", JLabel.CENTER);
	private Vector labs;
	private Vector tfs;
	private int maxtflen;
	private JPanel centerP;

	/**
	 * Creates a ValueEditor.
	 * @param varValsMap the HashMap of variables and values.
	 */
	public ValueEditor(HashMap varValsMap) {
		this.varValsMap = varValsMap;
		vmap = new TreeMap();
		Iterator it = varValsMap.keySet().iterator();
		while (it.hasNext()) {
			String s = (String) it.next();
			vmap.put(new VarName(s), varValsMap.get(s));
		}
		labs = new Vector();
		tfs = new Vector();
		maxtflen = -1;
		keyL.setBorder(new CompoundBorder(bevelB, new EmptyBorder(1, 10, 1, 10)));
		valueL.setBorder(new CompoundBorder(bevelB, new EmptyBorder(1, 12, 1, 12)));
		changed = true;
	}

	/**
	 * Refresh the GUI.
	 */
	public void validate() {
		if (changed) {
			removeAll();
			labs = new Vector();
			tfs = new Vector();
			Iterator it = vmap.keySet().iterator();
			while (it.hasNext()) {
				VarName k = (VarName) it.next();
				labs.add(new JLabel(k.toString()));
				JTextField tf;
				if (maxtflen > 0)
					tf = new JTextField("" + vmap.get(k), maxtflen);
				else
					tf = new JTextField("" + vmap.get(k));
				// Gives feedback on each key release: black when the text parses as a double, red
				// when it does not.
				tf.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						JTextField tf = (JTextField) e.getSource();
						try {
							Double.parseDouble(tf.getText());
							tf.setForeground(Color.black);
						} catch (NumberFormatException nfe) {
							tf.setForeground(Color.red);
						}
					}
				});
				tfs.add(tf);
			}
			centerP = new JPanel();
			GroupLayout layout = new GroupLayout(centerP);
			centerP.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);

			GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
			GroupLayout.ParallelGroup pg1 = layout.createParallelGroup();
			pg1.addComponent(keyL);
			it = labs.iterator();
			while (it.hasNext())
				pg1.addComponent((JLabel) it.next());
			hGroup.addGroup(pg1);

			GroupLayout.ParallelGroup pg2 = layout.createParallelGroup();
			pg2.addComponent(valueL);
			it = tfs.iterator();
			while (it.hasNext())
				pg2.addComponent((JTextField) it.next());
			hGroup.addGroup(pg2);

			layout.setHorizontalGroup(hGroup);

			GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

			GroupLayout.ParallelGroup pg4 = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			pg4.addComponent(keyL).addComponent(valueL);
			vGroup.addGroup(pg4);
			for (int i = 0; i < labs.size(); i++) {
				GroupLayout.ParallelGroup pg5 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
				pg5.addComponent((JLabel) labs.get(i));
				pg5.addComponent((JTextField) tfs.get(i));
				vGroup.addGroup(pg5);
			}
			GroupLayout.ParallelGroup pg6 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			vGroup.addGroup(pg6);
			layout.setVerticalGroup(vGroup);

			setLayout(new BorderLayout());
			add(new JScrollPane(centerP), BorderLayout.CENTER);
			changed = false;
		}
		super.validate();
	}

	/**
	 * Keys come from the label text, which is the original variable name. A field that does not
	 * parse leaves that variable's old value unchanged.
	 */
	private void getValues() {
		for (int i = 0; i < labs.size(); i++) {
			String key = ((JLabel) labs.get(i)).getText();
			try {
				double val = Double.parseDouble(((JTextField) tfs.get(i)).getText());
				varValsMap.put(key, new Double(val));
			} catch (NumberFormatException nfe) {
				// do nothing if no number.
			}
		}
	}

	/**
	 * Defines the length of the textfields.
	 *
	 * @param chars the length of the fields in chars (!=letters).
	 */
	public void setMaxTextFieldLength(int chars) {
		// For example, 10 chars gives 35 columns, and 3 chars gives 10 because the cast truncates
		// 10.5.
		maxtflen = (int) (3.5 * chars);
	}

	/**
	 * Edit the values.
	 *
	 * @param parent who should be the parent of the new dialog.
	 * @param size   the dimension.
	 * @param title  the title.
	 * @return true on OK.
	 */
	public boolean edit(Component parent, Dimension size, String title) {
		validate();
		setPreferredSize(size);
		boolean ok = MyUtils.confirm(parent, title, this, new String[]{"Finished", "Cancel"}, true);
		// Runs only when the dialog was confirmed.
		if (ok)
			getValues();
		return ok;
	}

	/**
	 * Returns the variables after editing process and the update of some variables.
	 *
	 * @return a HashMap with the updated values.
	 */
	public HashMap getValueMap() {
		// Reads the fields again whatever the result of edit(), so values typed before a cancel
		// are still stored.
		getValues();
		return varValsMap;
	}

	/**
	 * Wraps a variable name so that names with a common prefix and numeric tails sort by number,
	 * e.g. "x2" before "x10".
	 */
	private class VarName implements Comparable {
		String s;

		public VarName(String s) {
			this.s = s;
		}

		public String toString() {
			return s;
		}

		/**
		 * Skips the common prefix, then parses the remaining tails as ints. For "x2" against
		 * "x10", the tails are 2 and 10, so the result is -1. Equal numbers, as in "x01" against
		 * "x1", fall back to plain string order. Any non-VarName argument returns -1.
		 */
		public int compareTo(Object o) {
			if (o instanceof VarName) {
				String s2 = ((VarName) o).s;
				int i = 0;
				int m = Math.min(s.length(), s2.length());
				while (i < m && s.charAt(i) == s2.charAt(i))
					i++;
				try {
					int a = Integer.parseInt(s.substring(i));
					int b = Integer.parseInt(s2.substring(i));
					if (a == b)
						return s.compareTo(s2);
					else if (a >= b)
						return 1;
					else
						return -1;
				} catch (NumberFormatException nfe) {
					// Reached when either tail is not a number; identical names also end up here,
					// because the empty tail fails to parse, and the result is then 0.
					return s.compareTo(s2);
				}
			} else
				return -1;
		}
	}

}
