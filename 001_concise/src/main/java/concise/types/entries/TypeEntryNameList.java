/*
 * Holds an ordered, duplicate-free list of names for a type entry and moves it between three
 * forms: text typed by the user (parse), a chain of nodes in the session store (add and restore),
 * and a Swing editor panel (getEditorPanel). Every insertion goes through add(TypeEntryNameData),
 * which drops null or empty names and names already present, so each name appears once in
 * first-come order. add(Session, int, int) writes one node per name, and restore walks the same
 * chain back, reading label, comment and name from the fields it wrote. checkConsistency checks
 * the names against the type system's definitions.
 */
package concise.types.entries;

import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.objects.ExternalUniqueString;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryNameData;
import concise.types.system.TypeSystem;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

public abstract class  TypeEntryNameList extends TypeEntry {

    /**
     * Names in insertion order, none null or empty and no two alike, because only
     * add(TypeEntryNameData) appends here.
     */
    private ArrayList<TypeEntryNameData> data;

    public TypeEntryNameList(final Integer qualifierId) {
        super(qualifierId);
        data = new ArrayList<TypeEntryNameData>();
    }

    /**
     * Names are added in array order, with empty ones and repeats skipped.
     */
    public TypeEntryNameList(final Integer qualifierId, final String[] names) {
        this(qualifierId);
        add(names);
    }

    /**
     * The set's sorted order becomes the list order.
     */
    public TypeEntryNameList(final Integer qualifierId, final TreeSet<String> names) {
        this(qualifierId);
        add(names.toArray(new String[names.size()]));
    }

    /**
     * Returns a new sorted set, so the list order is lost and the caller may change the set
     * freely.
     */
    public TreeSet<String> getNeededTypeNames() {
        TreeSet<String> typeNames = new TreeSet<String>();
        for (TypeEntryNameData ted : data) {
            typeNames.add(ted.getName());
        }
        return typeNames;
    }


    /**
     * Keeps the first entry for a name: adding "A" with a label after a plain "A" leaves the plain
     * one in place.
     */
    public TypeEntryNameList add(TypeEntryNameData ted) {
        if (ted != null && ted.getName() != null && !ted.getName().isEmpty()) {
            if (!containsName(ted.getName())) {
                data.add(ted);
            }
        }
        return this;
    }

    public TypeEntryNameList add(String name) {
        add(new TypeEntryNameData(name));
        return this;
    }

    /**
     * Being final, this is the version the constructors always run, never a subclass override.
     */
    public final void add(String[] names) {
        for (String p : names) {
            add(p);
        }
    }

    public boolean containsName(final String name) {
        for (TypeEntryNameData d : data) {
            // Comparison is exact and case-sensitive; the rule on data means getName() here is
            // never null.
            if (d.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands out the backing list itself, not a copy, so callers that change it change this entry
     * directly, without the checks in add.
     */
    public ArrayList<TypeEntryNameData> getAllData() {
        return data;
    }

    @Override
    public Iterator<TypeEntryData> iterator() {
        ArrayList<TypeEntryData> al = new ArrayList<TypeEntryData>();
        al.addAll(data);
        return al.iterator();
    }

    @Override
    public void unite(TypeEntry entry) {
        // Invalid entries, such as an empty list, add nothing.
        if (entry.isValid()) {
            if (entry instanceof TypeEntryNameList) {
                // The other list's names are appended through add(TypeEntryNameData), which skips
                // names already present.
                for (TypeEntryNameData d : ((TypeEntryNameList) entry).data) {
                    add(d);
                }
            } else if (entry instanceof TypeEntryOneName) {
                // A TypeEntryOneName is valid only when its data is non-null, so a real name is
                // passed; other entry kinds are ignored.
                add(((TypeEntryOneName) entry).getData());
            }
        }
    }

    public TreeSet<String> getAllNames() {
        TreeSet<String> names = new TreeSet<String>();
        for (TypeEntryNameData ted : data) {
            names.add(ted.getName());
        }
        return names;
    }

    public boolean isValid() {
        // Valid once at least one name is held.
        return !data.isEmpty();
    }

    /**
     * Joins the elements' toString output with ", ", so names A and B give "A, B"; an empty list
     * gives the fixed text instead.
     */
    public String getEntryDataString(String shift) {
        if (isValid()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<TypeEntryNameData> i = data.iterator(); i.hasNext();) {
                sb.append(i.next());
                if (i.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.toString();
        } else {
            return "Invalid Type Entry";
        }
    }

    public int getCollectionTypeId() {
        return 147;
    }

    /**
     * Stores the list under (handle, field) and returns the id of the first node. The slot is
     * created with a fresh object id when missing and reused otherwise, so saving again overwrites
     * the same nodes instead of adding new ones.
     */
    public int add(Session sess, int handle, int field) throws TypeException {

        Sem s = sess.getSem(handle, field);
        if (s == null) {
            s = sess.addSem(handle, field, sess.getNextFreeObjectId());
        }
        int rootId = s.getEntry();
        int id = rootId;
        // each name gets its own node; the nodes are chained through field 138
        for (Iterator<TypeEntryNameData> it = data.iterator(); it.hasNext();) {
            TypeEntryNameData d = it.next();
            // Each node gets the subclass's entry type id.
            sess.setType(id, getEntryTypeId());
            String label = d.getLabel();
            // Old label and comment are removed first so a name whose label was cleared does not
            // keep the stale one.
            Sem old = sess.getSem(id, 312);
            if (old != null) {
                sess.removeSem(old);
            }
            old = sess.getSem(id, 313);
            if (old != null) {
                sess.removeSem(old);
            }
            if (label != null && !label.isEmpty()) {
                sess.addSem(new SemTemplate(id, 312, 
                        new ExternalUniqueString(label)));
            }
            String comm = d.getComment();
            if (comm != null && !comm.isEmpty()) {
                sess.addSem(new SemTemplate(id, 313, 
                        new ExternalUniqueString(comm)));
            }
            // Field 81 of the node holds the name; when it already exists its children are cleared
            // so restore's get(0) finds only the new name.
            s = sess.getSem(id, 81);
            if (s == null) {
                s = sess.addSem(id, 81, sess.getNextFreeObjectId());
            } else {
                sess.removeChildren(s.getEntry());
            }

            // restore reads this back with sess.getName on the child's field.
            sess.addSem(new SemTemplate(s.getEntry(), d.getName(), d.getName()));
            if (it.hasNext()) {
                s = sess.getSem(id, 138);
                if (s == null) {
                    s = sess.addSem(id, 138, 
                            sess.getNextFreeObjectId());
                } else {
                    sess.removeChildren(s.getEntry());
                }
                id = s.getEntry();
            } else {
                // On the last name, any link left by a longer earlier list is dropped along with
                // the children of the node it pointed to; saving A,B over a stored A,B,C cuts B's
                // link, so restore stops after B.
                s = sess.getSem(id, 138);
                if (s != null) {
                    sess.removeChildren(s.getEntry());
                    sess.removeSem(s);
                }
            }
        }
        return rootId;
    }

    public void restore(Session sess, int rootId) {
        // Replaces the list rather than merging, so restoring twice does not double it; names
        // repeated in the store collapse through add.
        data = new ArrayList<TypeEntryNameData>();
        Integer id = rootId;
        // walks the node chain written by add(Session, int, int)
        do {

            Sem s;
            String label = null, comment = null;
            s = sess.getSem(id, 312);
            if (s != null) {
                // Label and comment are optional; absent fields leave them null.
                label = sess.getExternal(s.getEntry()).toString();
            }
            s = sess.getSem(id, 313);
            if (s != null) {
                comment = sess.getExternal(s.getEntry()).toString();
            }
            s = sess.getSem(id, 81);
            // Takes only the first child under field 81, which add wrote as the sole child.
            s = (Sem) sess.getChildren(s.getEntry()).get(0);
            String first = sess.getName(s.getField());
            add(new TypeEntryNameData(first, label, comment));
            s = sess.getSem(id, 138);
            // A node without a field 138 link ends the chain.
            if (s == null) {
                return;
            }
            id = s.getEntry();
        } while (true);
    }

    /**
     * Splits on commas and newlines, so "A, B\nC" gives tokens "A", " B" and "C"; each token is
     * cut at its first " !" unless that starts at position 0, then passed through
     * MyUtils.removeChars. Results are appended to the current list, and tokens that end up empty
     * are dropped by add.
     */
    public void parse(String s) {
        StringTokenizer tok = new StringTokenizer(s, ",\n");
        while (tok.hasMoreTokens()) {
            String name = tok.nextToken();
            int ind = name.indexOf(" !");
            if (ind > 0) {
                name = name.substring(0, ind);
            }
            name = MyUtils.removeChars(name, 2, " ");
            add(name);
        }
    }

    @Override
    public void remove(Session sess, SimpleSem s) {
        for (SimpleSem sem : sess.getChildren(s.getEntry())) {
            sess.removeSem(sem);
        }
        sess.removeSem(s);
    }

    @Override
    public TreeSet<String> checkConsistency(TypeSystem ts) throws TypeException {
        TreeSet<String> used = new TreeSet<String>();
        TreeSet<String> missing = new TreeSet<String>();
        TreeSet<String> allDefNames = ts.getAllTypeDefNames();
        for (String s : getAllNames()) {
            if (!s.equals("Object") 
                    && !allDefNames.contains(s)) {
                missing.add(s);
            } else {
                used.add(s);
            }
        }
        if (!missing.isEmpty()) {
            if (missing.size() == 1) {
                throw new TypeException("the required category '" + missing.first() 
                        + "'");
            } else {
                String s = "";
                for (Iterator<String> it = missing.iterator(); it.hasNext();) {
                    String c = it.next();
                    if (it.hasNext()) {
                        s += ", ";
                    } else {
                        s += " and ";
                    }
                    s += "'" + c + "'";
                }
                s = "the required categories " 
                        + s.substring(2);
                throw new TypeException(s);
            }
        }
        return used;
    }

    public int getMinimalFieldNum() {
        return 0;
    }

    /**
     * Any number of fields, from zero up.
     */
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }

    public RecordUnit check(Session sess, RecordUnit ruc, TypeSystem ts) {
        return ruc;
    }

    @Override
    public TypeEntryUI getEditorPanel() {
        // The panel keeps one combo box per name with a "," label between neighbours, so colonLs
        // always holds one fewer element than names; the two buttons are kept after the last box.
        return new TypeEntryUI(this) {

            // These fields have no initializers because init runs from the TypeEntryUI constructor
            // before this class's initializers; an initializer would reset what init assigned.
            private ArrayList<AutoSuggestJComboBox> names;
            private ArrayList<JLabel> colonLs;
            private JButton newNameB;
            private JButton remNameB;

            @Override
            protected void init() {

                newNameB = new JButton(">");
                // Adds a separator and a new empty box; the buttons are taken out first and
                // re-added by refresh so they stay at the end.
                newNameB.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        removeButtons();
                        JLabel lab = new JLabel(",");
                        colonLs.add(lab);
                        add(lab);
                        AutoSuggestJComboBox name = new AutoSuggestJComboBox(
                                Session.getInstance().getAllNames());
                        name.setPreferredSize(TEXTFIELDDIM);
                        names.add(name);
                        add(name);
                        refresh();
                    }
                });
                newNameB.setMargin(BUTTONINSETS);
                remNameB = new JButton("<");
                remNameB.addActionListener(new ActionListener() {

                    // Drops the last box and the separator before it; this button is only shown
                    // with two or more boxes, so ind is at least 1 and ind - 1 is a valid
                    // separator index.
                    public void actionPerformed(ActionEvent e) {
                        removeButtons();
                        int ind = names.size() - 1;
                        remove((Component) names.get(ind));
                        names.remove(ind);
                        remove((Component) colonLs.get(ind - 1));
                        colonLs.remove(ind - 1);
                        refresh();
                    }
                });
                remNameB.setMargin(BUTTONINSETS);
                names = new ArrayList<AutoSuggestJComboBox>();
                // Without a valid old entry the editor starts with one empty box.
                if (oldEntry != null && oldEntry.isValid()) {
                    // Prefilled in the stored list order.
                    for (TypeEntryNameData d : ((TypeEntryNameList) oldEntry).getAllData()) {
                        AutoSuggestJComboBox name = new AutoSuggestJComboBox(
                                Session.getInstance().getAllNames());
                        name.setText(d.getName());
                        name.setPreferredSize(TEXTFIELDDIM);
                        names.add(name);
                    }
                } else {
                    AutoSuggestJComboBox name = new AutoSuggestJComboBox(
                            Session.getInstance().getAllNames());
                    name.setPreferredSize(TEXTFIELDDIM);
                    names.add(name);
                }
                this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                colonLs = new ArrayList<JLabel>();
                for (int i = 0; i < names.size(); i++) {
                    add(names.get(i));
                    if (i < names.size() - 1) {
                        JLabel lab = new JLabel(",");
                        add(lab);
                        colonLs.add(lab);
                    }
                }
                refresh();
            }

            // Revalidates this panel and, when present, its grandparent so the row's new size is
            // laid out and repainted.
            public void refresh() {
                removeButtons();
                addButtons();
                super.validate();
                if (getParent() != null && getParent().getParent() != null) {
                    getParent().getParent().validate();
                    getParent().getParent().repaint();
                }
            }

            private void removeButtons() {
                remove(newNameB);
                remove(remNameB);
            }

            private void addButtons() {
                // The remove button appears only with two or more boxes, so the editor never drops
                // to zero boxes.
                if (names.size() > 1) {
                    add(remNameB);
                }
                add(newNameB);
            }

            // Builds a fresh entry of the same qualifier from the box texts; empty and repeated
            // texts are dropped by add. If instantiation fails the stack trace is printed and null
            // is returned.
            public TypeEntry getTypeEntry() {
                TypeEntryNameList te = null;
                try {
                    te = (TypeEntryNameList) TypeEntryRegistry.getInstance(getQualifierId());
                    for (AutoSuggestJComboBox pui : names) {
                        te.add(pui.getText());
                    }
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }
                return te;
            }

            @Override
            public void setEnabled(boolean enabled) {
                for (AutoSuggestJComboBox n : names) {
                    n.setEnabled(enabled);
                }
                newNameB.setEnabled(enabled);
                remNameB.setEnabled(enabled);
            }
        };
    }
}
