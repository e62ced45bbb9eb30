/*
 * Holds a single name for a type entry and moves it between typed text, one sem in the session
 * store and a one-box editor panel. setData and setName ignore null or empty input, so data stays
 * null until a usable name arrives, and isValid reports exactly that. checkConsistency accepts the
 * name when the type system defines it or when it is "Object".
 */
package concise.types.entries;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryNameData;
import concise.types.system.TypeSystem;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

public abstract class TypeEntryOneName extends TypeEntry {

    /**
     * Null until a non-empty name is set; no method here sets it back to null.
     */
    private TypeEntryNameData data;

    public TypeEntryOneName(final Integer qualifierId) {
        super(qualifierId);
    }

    public TypeEntryOneName(final Integer qualifierId, final String name) {
        this(qualifierId);
        setData(new TypeEntryNameData(name));
    }

    public TypeEntryOneName(final Integer qualifierId, final TypeEntryNameData data) {
        this(qualifierId);
        setData(data);
    }

    /**
     * Keeps the current data when given null or empty data, so an empty name never replaces a set
     * one.
     */
    public final TypeEntryOneName setData(TypeEntryNameData data) {
        if (data != null && !data.isEmpty()) {
            this.data = data;
        }
        return this;
    }

    public TypeEntryNameData getData() {
        return data;
    }

    public String getName() {
        return data != null ? data.getName() : null;
    }

    public TypeEntryOneName setName(String name) {
        if (name != null && !name.isEmpty()) {
            setData(new TypeEntryNameData(name));
        }
        return this;
    }

    @Override
    public Iterator<TypeEntryData> iterator() {
        ArrayList<TypeEntryData> al = new ArrayList<TypeEntryData>();
        // The single element is null when no name has been set.
        al.add(data);
        return al.iterator();
    }

    /**
     * Takes the other entry's name; an unset other entry leaves this one unchanged, and entries of
     * other kinds are ignored.
     */
    public void unite(TypeEntry entry) {
        if (entry instanceof TypeEntryOneName) {
            setData(((TypeEntryOneName) entry).data);
        }
    }

    public int getEntryTypeId() {
        return -1;
    }

    public boolean isValid() {
        return data != null;
    }

    public int getMinimalFieldNum() {
        return 1;
    }

    public int getMaximalFieldNum() {
        return 1;
    }

    public String getEntryDataString(String shift) {
        return data.getName();
    }

    public TreeSet<String> getNeededTypeNames() {
        TreeSet<String> ts = new TreeSet<String>();
        ts.add(data.getName());
        return ts;
    }

    public int getCollectionTypeId() {
        return 147;
    }

    /**
     * Stores the name in one sem at (handle, field) and returns that sem's entry, the id restore
     * later receives as rootId.
     */
    public int add(Session sess, int handle, int field) {
        return sess.addSem(new SemTemplate(handle, field, getName())).getEntry();
    }

    public void restore(Session sess, int rootId) {
        setName(sess.getName(rootId)); 
    }

    /**
     * Cuts the text at the first " !" unless it starts at position 0, so "Person !x" keeps
     * "Person", then passes it through MyUtils.removeChars; an empty result leaves the name
     * unchanged.
     */
    public void parse(String s) {
        int ind = s.indexOf(" !");
        if (ind > 0) {
            s = s.substring(0, ind);
        }
        setName(MyUtils.removeChars(s, 2, " "));
    }

    @Override
    public void remove(Session sess, SimpleSem s) {
        sess.removeSem(s);
    }

    @Override
    public TreeSet<String> checkConsistency(TypeSystem ts) throws TypeException {
        // "Object" passes without a definition; any other undefined name raises a TypeException
        // naming it.
        if (!getName().equals("Object")
                && !ts.getAllTypeDefNames().contains(getName())) {
            throw new TypeException("the category '" + getName() + "'");
        } else {
            TreeSet<String> found = new TreeSet<String>();
            found.add(getName());
            return found;
        }
    }

    @Override
    public RecordUnit check(Session sess, RecordUnit ruc, TypeSystem ts) {
        return ruc;
    }

    @Override
    public TypeEntryUI getEditorPanel() {
        return new TypeEntryUI(this) {

            private AutoSuggestJComboBox name;

            @Override
            protected void init() {
                // Prefilled with the old entry's name when there is one.
                name = new AutoSuggestJComboBox(Session.getInstance().getAllNames());
                name.setPreferredSize(TEXTFIELDDIM);
                if (oldEntry != null) {
                    name.setText(((TypeEntryOneName) oldEntry).getName());
                }
                this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                add(name);
            }

            // Returns a fresh entry of the same qualifier holding the typed name; empty text
            // leaves it without data, so it is not valid. Null comes back if instantiation fails.
            public TypeEntry getTypeEntry() {
                TypeEntryOneName te = null;
                try {
                    te = (TypeEntryOneName) TypeEntryRegistry.getInstance(getQualifierId());
                    te.setName(name.getText());
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }
                return te;
            }

            @Override
            public void setEnabled(boolean enabled) {
                name.setEnabled(enabled);
            }
        };
    }
}
