/*
 * Lets the user edit a set of string properties in a table of rows, each row holding the key, a
 * text field for its value and a Delete button, plus a last row for adding a key and value. The
 * entries live in a sorted map; validate() rebuilds the whole grid from that map whenever the
 * changed flag is set. Before each rebuild, and before results are read, getValues() copies the
 * text fields back into the map. In uppercase-only mode, entries whose keys are not all uppercase
 * are set aside at construction and merged back in by getProperty(). edit() shows the panel in a
 * confirmation dialog.
 */
package tools.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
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
 * A GUI element that allows the GUI-based editing of properties.
 * A variable can be inserted, changed and deleted.
 */
public class PropertyEditor extends JPanel {
    private static final Border bevelB = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    /**
     * Holds the entries set aside in uppercase-only mode; it stays null when the one-argument
     * constructor is used.
     */
    private Properties outprops;
    /**
     * Keys whose Delete button is disabled; null means every row can be deleted.
     */
    private TreeSet notdel;
    /**
     * Working copy of the entries, sorted by key, so rows always appear in key order.
     */
    private TreeMap pmap;
    /**
     * Set after the entries change so that the next validate() rebuilds the components; cleared
     * once the rebuild is done.
     */
    private boolean changed;
    private final JLabel keyL = new JLabel("Variable", JLabel.CENTER);
    private final JLabel valueL = new JLabel("Value", JLabel.CENTER);
    private final JLabel actionL = new JLabel("Action", JLabel.CENTER);
    /**
     * labs, tfs and butts are parallel: index i of each belongs to the same row, because
     * validate() fills all three in one loop.
     */
    private Vector labs;
    private Vector tfs;
    private Vector butts;
    private JTextField newKeyTF;
    private JTextField newValueTF;
    /**
     * Column count for the value fields; -1 or any value not above zero means the fields use their
     * default width.
     */
    private int maxtflen;
    /**
     * A single New button is kept for the panel's lifetime and re-added on each rebuild, so its
     * listener is attached only once, in init().
     */
    private final JButton newB = new JButton("New");
    private JPanel centerP;
    private boolean onlyUppercase = false;

    /**
     * Creates a Propertyeditor.
     *
     * @param prop the properties to edit.
     */
    public PropertyEditor(Properties prop) {
        // This constructor leaves onlyUppercase false and notdel null, so every key is editable
        // and deletable.
        init(prop);
    }
    
    public PropertyEditor(Properties prop, boolean onlyUppercase) {
    	this(prop, null, onlyUppercase);
    }

    /**
     * Creates a Propertyeditor.
     *
     * @param prop the properties to edit.
     * @param notdel an optional Set that contains all keys which should not be deleted.
     * @param onlyUppercase only elements with a uppercase key are editable.
     */
    public PropertyEditor(Properties prop, TreeSet notdel, boolean onlyUppercase) {
    	this.onlyUppercase = onlyUppercase;
    	outprops = new Properties();
    	this.notdel = notdel;
    	// Keys that equal their uppercase form, such as "HOME" or "X1", become editable; a key
    	// such as "path" is kept aside in outprops.
    	if(onlyUppercase) {
    		Properties p = new Properties();
    		Iterator it = prop.keySet().iterator();
    		while(it.hasNext()) {
    			String key = (String)it.next();
    			if(key.toUpperCase().equals(key))
    				p.setProperty(key, prop.getProperty(key));
    			else
    				outprops.setProperty(key, prop.getProperty(key));
    		}
    		init(p);
    	}
    	else
    		init(prop);
    }
    
    private void init(Properties prop) {
        pmap = new TreeMap();
        labs = new Vector();
        tfs = new Vector();
        butts = new Vector();
        maxtflen = -1;
        keyL.setBorder(new CompoundBorder(bevelB, new EmptyBorder(1, 10, 1, 10)));
        valueL.setBorder(new CompoundBorder(bevelB, new EmptyBorder(1, 12, 1, 12)));
        actionL.setBorder(new CompoundBorder(bevelB, new EmptyBorder(1, 13, 1, 13)));
        newB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //generate a new label and textfield
                getValues();
                // If the key already exists, its value is replaced, so only one row remains for
                // that key.
                pmap.put(newKeyTF.getText(), newValueTF.getText());
                changed = true;
                validate();
            }
        });
        newB.setMargin(new Insets(2, 19, 2, 19));
        Iterator it = prop.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            pmap.put(key, prop.getProperty(key));
        }
        // Forces the first validate() to build the components.
        changed = true;
    }

    /**
     * Refresh the GUI.
     */
    public void validate() {
        // Rebuilds from scratch: removeAll() drops the old scroll pane, and new labels, fields and
        // buttons are made for each map entry.
        if (changed) {
            removeAll();
            labs = new Vector();
            tfs = new Vector();
            butts = new Vector();
            Iterator it = pmap.keySet().iterator();
            while (it.hasNext()) {
                String k = (String) it.next();
                labs.add(new JLabel(k));
                JTextField tf;
                if (maxtflen > 0)
                    tf = new JTextField((String) pmap.get(k), maxtflen);
                else
                    tf = new JTextField((String) pmap.get(k));
                tfs.add(tf);
                JButton delb = new JButton("Delete");
                if (notdel != null && notdel.contains(k))
                    delb.setEnabled(false);
                else {
                    // The key is stored as the action command, so the shared listener code knows
                    // which entry to remove.
                    delb.setActionCommand(k);
                    delb.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Copies pending edits into the map before the row is removed and the
                            // grid is rebuilt.
                            getValues();
                            pmap.remove(e.getActionCommand());
                            changed = true;
                            validate();
                        }
                    });
                }
                butts.add(delb);
            }
            newKeyTF = new JTextField();
            // In uppercase-only mode, each key event on the new-key field has its character
            // replaced by the uppercase form.
            newKeyTF.addKeyListener(new KeyAdapter() {
            	public void keyPressed(KeyEvent e) {
            		if(onlyUppercase) {
                		String s = e.getKeyChar() + "";
                		e.setKeyChar(s.toUpperCase().charAt(0));
                	}
            	}
            	public void keyTyped(KeyEvent e) {
            		if(onlyUppercase) {
                		String s = e.getKeyChar() + "";
                		e.setKeyChar(s.toUpperCase().charAt(0));
                	}
            	}
                public void keyReleased(KeyEvent e) {
                	if(onlyUppercase) {
                		String s = e.getKeyChar() + "";
                		e.setKeyChar(s.toUpperCase().charAt(0));
                	}
                    // New is enabled only while both the new key and the new value are non-empty.
                    newB.setEnabled(newKeyTF.getText().length() > 0 && newValueTF.getText().length() > 0);
                }

            });
            if (maxtflen > 0)
                newValueTF = new JTextField(maxtflen);

            else
                newValueTF = new JTextField();
            newValueTF.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    newB.setEnabled(newKeyTF.getText().length() > 0 && newValueTF.getText().length() > 0);
                }

            });
            // Starts disabled because the fresh entry fields are empty.
            newB.setEnabled(false);

            centerP = new JPanel();
            GroupLayout layout = new GroupLayout(centerP);
            centerP.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            // Three columns: the key labels above the new-key field, the value fields above the
            // new-value field, and the Delete buttons above New.
            GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
            GroupLayout.ParallelGroup pg1 = layout.createParallelGroup();
            pg1.addComponent(keyL);
            it = labs.iterator();
            while (it.hasNext())
                pg1.addComponent((JLabel) it.next());
            pg1.addComponent(newKeyTF);
            hGroup.addGroup(pg1);

            GroupLayout.ParallelGroup pg2 = layout.createParallelGroup();
            pg2.addComponent(valueL);
            it = tfs.iterator();
            while (it.hasNext())
                pg2.addComponent((JTextField) it.next());
            pg2.addComponent(newValueTF);
            hGroup.addGroup(pg2);

            GroupLayout.ParallelGroup pg3 = layout.createParallelGroup();
            pg3.addComponent(actionL);
            it = butts.iterator();
            while (it.hasNext())
                pg3.addComponent((JButton) it.next());
            pg3.addComponent(newB);
            hGroup.addGroup(pg3);
            layout.setHorizontalGroup(hGroup);

            GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

            GroupLayout.ParallelGroup pg4 = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
            pg4.addComponent(keyL).addComponent(valueL).addComponent(actionL);
            vGroup.addGroup(pg4);
            // Each row lines up labs[i], tfs[i] and butts[i] on a shared baseline; this relies on
            // the three vectors having equal length.
            for (int i = 0; i < labs.size(); i++) {
                GroupLayout.ParallelGroup pg5 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
                pg5.addComponent((JLabel) labs.get(i));
                pg5.addComponent((JTextField) tfs.get(i));
                pg5.addComponent((JButton) butts.get(i));
                vGroup.addGroup(pg5);
            }
            GroupLayout.ParallelGroup pg6 = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            pg6.addComponent(newKeyTF).addComponent(newValueTF).addComponent(newB);
            vGroup.addGroup(pg6);
            layout.setVerticalGroup(vGroup);

            setLayout(new BorderLayout());
            add(new JScrollPane(centerP), BorderLayout.CENTER);
            changed = false;
        }
        // Runs on every call, so the Swing layout is validated even when no rebuild was needed.
        super.validate();
    }

    private void getValues() {
        // Writes each row's label text (the key) and field text (the value) back into the map; an
        // empty field is stored as an empty string.
        for (int i = 0; i < labs.size(); i++) {
            String key = ((JLabel) labs.get(i)).getText();
            String val = ((JTextField) tfs.get(i)).getText();
            pmap.put(key, val);
        }
    }

    /**
     * Defines the length of the textfields.
     *
     * @param chars the length of the fields in chars (!=letters).
     */
    public void setMaxTextFieldLength(int chars) {
        // The cast truncates: 10 chars gives 35 columns, and 3 chars gives 10 (from 10.5). The
        // width is used only when validate() next rebuilds.
        maxtflen = (int) (3.5 * chars);
    }

    /**
     * Edit the properties.
     *
     * @param parent who should be the parent of the new dialog.
     * @param size the dimension.
     * @return true on OK.
     */
    public boolean edit(Component parent, Dimension size) {
        validate();
        setPreferredSize(size);
        boolean ok = MyUtils.confirm(parent, "Edit Properties", this, new String[]{"Finished", "Cancel"}, true);
        // Field contents are copied into the map whatever the dialog result.
        getValues();
        return ok;
    }

    /**
     * Returns the properties after the editing process.
     *
     * @return a set of properties.
     */
    public Properties getProperty() {
        getValues();
        Properties prop = new Properties();
        // The set-aside entries go in first and the edited map last, so for a key present in both,
        // the edited value is the one returned.
        if(onlyUppercase)
        	prop.putAll(outprops);
        prop.putAll(pmap);
        return prop;
    }

}
