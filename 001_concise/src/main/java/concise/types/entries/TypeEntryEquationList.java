/*
 * Keeps an ordered list of field-name = type-name equations for one type entry, with a map from
 * field name to equation kept in step for fast lookup; a second equation with an existing field
 * name is dropped. add(Session, int, int) writes the list into a Session as a chain of objects
 * linked through field 138, and restore reads that chain back in the same order, while parse
 * builds the list from text. check and checkTypes test record units or sems against the required
 * types and count matches against the minimal and maximal field numbers. getEditorPanel builds a
 * Swing editor with one field/type row per equation and turns the rows back into a new entry.
 */
package concise.types.entries;

import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.objects.ExternalUniqueString;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryEquationData;
import concise.types.system.TypeSystem;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tools.MyUtils;
import tools.gui.AutoSuggestJComboBox;

/**
 * <p>This class is for representing various type entries,
 * where a list of equations of type <code>fieldName</code> = <code>typeName</code>
 * is stored. For example:
 * <ul><li>Object( <code>hasPart</code> = <code>Object</code>,
 * <code>belongsTo</code> = <code>Object</code>,
 * <code>located</code> = <code>Location</code>)</li>
 * <li>Action( <code>by</code> = <code>SystemRole</code>, <code>hasArg</code> = Object</li></ul>
 */
public abstract class TypeEntryEquationList extends TypeEntry {

    /*
     * contains all TypeEntryEquationData objects
     * the order is important!
     */
    private ArrayList<TypeEntryEquationData> data;
    /*
     * maps field names to their objects
     */
    private HashMap<String, TypeEntryEquationData> fieldEntryTable;

    /**
     *
     * @param qualifierId Integer
     */
    public TypeEntryEquationList(Integer qualifierId) {
        super(qualifierId);
        // Both collections must exist before any add call; the other constructors rely on this
        // through this(qualifierId).
        data = new ArrayList<TypeEntryEquationData>();
        fieldEntryTable = new HashMap<String, TypeEntryEquationData>();
    }

    public TypeEntryEquationList(Integer qualifierId, TypeEntryEquationData[] typePairs) {
        this(qualifierId);
        add(typePairs);
    }

    public TypeEntryEquationList(Integer qualifierId, ArrayList<TypeEntryEquationData> typePairs) {
        this(qualifierId);
        add(typePairs);
    }

    /**
     *
     * @param data TypeEntryEquationData
     */
    public TypeEntryEquationList add(TypeEntryEquationData data) {
        // Null equations and repeated field names are ignored, so the first equation for a name
        // wins; adding hasPart = Object and then hasPart = Location keeps hasPart = Object. The
        // entry itself is returned for chaining.
        if (data == null || containsFieldName(data.getName())) {
            return this;
        }

        // The list and the map are always updated together: the list keeps insertion order for
        // output and storage, and the map serves name lookups and equals.
        this.data.add(data);
        fieldEntryTable.put(data.getName(), data);
        return this;
    }

    /**
     *
     * @param fieldName String
     * @return boolean
     */
    public boolean containsFieldName(String fieldName) {

        return fieldEntryTable.containsKey(fieldName);
    }

    /**
     *
     * @param equs TypeEntryEquationData[]
     */
    public final void add(TypeEntryEquationData[] equs) {
        // Each element goes through add(TypeEntryEquationData), so null and duplicate-name rules
        // apply per element.
        for (TypeEntryEquationData p : equs) {
            add(p);
        }
    }

    /**
     *
     * @param equs ArrayList<TypeEntryEquationData>
     */
    public final void add(ArrayList<TypeEntryEquationData> equs) {
        for (TypeEntryEquationData p : equs) {
            add(p);
        }
    }

    /**
     *
     * @param entry TypeEntry
     */
    @Override
    public void unite(TypeEntry entry) {
        // Merges another equation list into this one; on a name clash this list's equation is
        // kept, and entries of any other kind are ignored.
        if (entry instanceof TypeEntryEquationList) {
            add(((TypeEntryEquationList)entry).data);
        }
    }

    public ArrayList<TypeEntryEquationData> getAllData() {
        // Returns the internal list itself, not a copy; the name map is only kept in step when
        // changes go through add.
        return data;
    }

    /**
     *
     * @return int
     */
    public int getDataNumber() {
        return data.size();
    }

    /**
     *
     * @return Iterator<TypeEntryData>
     */
    @Override
    public Iterator<TypeEntryData> iterator() {
        // Copies into a list of the supertype so the iterator matches Iterator<TypeEntryData>;
        // removing through it does not touch the stored list.
        ArrayList<TypeEntryData> al = new ArrayList<TypeEntryData>();
        al.addAll(data);
        return al.iterator();
    }

    /**
     * Returns an equation for a field with given label,
     * i.e. the requested type of that field. If it is not found,
     * null is returned.
     * 
     * @param fieldName
     * @return
     */
    public TypeEntryEquationData getData(String fieldName) {

        return fieldEntryTable.get(fieldName);
    }

    /**
     *
     * @return boolean
     */
    @Override
    public boolean isValid() {
        // An entry counts as valid only when it holds at least one equation.
        return !data.isEmpty();
    }

    /**
     *
     * @param shift String
     * @return String
     */
    @Override
    public String getEntryDataString(String shift) {

        // Joins the equations' string forms with a newline plus the given indent, with no
        // separator after the last; two equations with shift "  " give "a\n  b".
        if (isValid()) {

            StringBuilder sb = new StringBuilder();
            Iterator<TypeEntryEquationData> it =
                    data.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append("\n").append(shift);
                }
            }

            return sb.toString();
        }

        return "Invalid Type Entry";
    }

    /**
     *
     * @param sess Session
     * @param handle int
     * @param field int
     * @return int
     * @throws TypeException 
     */
    @Override
    public int add(Session sess, int handle,
            int field) throws TypeException {

        // Finds or creates the root object under (handle, field); a new one gets the session's
        // next free object id.
        Sem s = sess.getSem(handle, field);
        if (s == null) {
            s = sess.addSem(handle, field,
                    sess.getNextFreeObjectId());
        }

        // rootId is the value returned to the caller, while id walks forward one node per
        // equation.
        int rootId = s.getEntry();
        int id = rootId;
        Iterator<TypeEntryEquationData> it = data.iterator();
        while (it.hasNext()) {

            TypeEntryEquationData d = it.next();

            // add the type
            sess.setType(id, getEntryTypeId());

            String label = d.getLabel();
            // Any old label under field 312 is removed first, so a node never carries a stale
            // label when the new one is empty.
            s = sess.getSem(id, 312);
            if (s != null) {
                sess.removeSem(s);
            }
            if (label != null && !label.isEmpty()) {
                sess.addSem(new SemTemplate(id,
                        312, new ExternalUniqueString(label)));
            }

            String comm = d.getComment();
            // The comment under field 313 is replaced the same way as the label.
            s = sess.getSem(id, 313);
            if (s != null) {
                sess.removeSem(s);
            }
            if (comm != null && !comm.isEmpty()) {
                sess.addSem(new SemTemplate(id,
                        313, new ExternalUniqueString(comm)));
            }

            // The equation lives under a field-81 object; an existing one has its children cleared
            // so it ends up holding exactly the one sem restore reads as its first child.
            s = sess.getSem(id, 81);
            if (s == null) {
                s = sess.addSem(id, 81,
                        sess.getNextFreeObjectId());
            } else {
                sess.removeChildren(s.getEntry());
            }

            // insert field designation
            sess.addSem(new SemTemplate(s.getEntry(),
                    d.getName(), d.getValue()));

            // Every equation but the last links through field 138 to the next node, reusing an
            // existing node after clearing its old sems. Three equations give root -> n2 -> n3.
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
                // The last node drops any old field-138 link, so rewriting a shorter list cuts off
                // the tail of the previous chain.
                s = sess.getSem(id, 138);
                if (s != null) {
                    sess.removeSem(s);
                }
            }
        }

        return rootId;
    }

    /**
     *
     */
    protected void clearAllData() {
        // New collections are made rather than cleared, so a list got earlier from getAllData
        // keeps its old content.
        data = new ArrayList<TypeEntryEquationData>();
        fieldEntryTable = new HashMap<String, TypeEntryEquationData>();
    }

    /**
     *
     * @param sess Session
     * @param rootId int
     */
    @Override
    public void restore(Session sess, int rootId) {
        // Rebuilds the list from a chain written by add(Session, int, int), starting with an empty
        // list.
        clearAllData();

        Integer id = rootId;
        while (true) {
            String label = null, comment = null;
            Sem s = sess.getSem(id, 312);
            if (s != null) {
                // Label and comment are optional; when field 312 or 313 is absent they stay null.
                label = sess.getExternal(s.getEntry()).toString();
            }

            s = sess.getSem(id, 313);
            if (s != null) {
                comment = sess.getExternal(s.getEntry()).toString();
            }

            // Each node is expected to have a field-81 object with at least one child; the first
            // child's field id and entry id are turned into the field name and type name.
            s = sess.getSem(id, 81);
            s = (Sem) sess.getChildren(s.getEntry()).get(0);
            String first = sess.getName(s.getField());
            String second = sess.getName(s.getEntry());
            add(new TypeEntryEquationData(first, second,
                    label, comment));

            // The walk ends at the first node without a field-138 link, so equations come back in
            // the order they were written.
            s = sess.getSem(id, 138);
            if (s == null) {
                break;
            }
            id = s.getEntry();
        }
    }

    /**
     *
     * @param s String
     * @throws TypeException 
     */
    @Override
    public void parse(String s) throws TypeException {

        // the expected pattern is "field1 = type1, field2 = type2, ..."

        StringTokenizer tok = new StringTokenizer(s, ",\n");
        // Tokens are split on commas and newlines. Equations parsed before a bad token stay added
        // when the exception is thrown, and repeated field names are dropped by add.
        while (tok.hasMoreTokens()) {
            String eq = MyUtils.removeChars(tok.nextToken(), 2, " ");
            int ind = eq.indexOf("=");
            // A token with no '=' or with '=' as its first character has no field name and is
            // rejected.
            if (ind <= 0) {
                throw new TypeException("Failed to parse the "
                        + getClass().getSimpleName()
                        + " from the token '"
                        + eq + "'!");
            }
            String first = MyUtils.removeChars(eq.substring(0, ind), 2, " "),
                    second = eq.substring(ind + 1);

            // Text in the type part from " !" onward is cut off, provided the marker is not at its
            // very start.
            ind = second.indexOf(" !");
            if (ind > 0) {
                second = second.substring(0, ind);
            }
            second = MyUtils.removeChars(second, 2, " ");

            add(new TypeEntryEquationData(first, second));
        }
    }

    /**
     *
     * @param sess Session
     * @param s SimpleSem
     */
    @Override
    public void remove(Session sess, SimpleSem s) {
        // Removes every child sem of the given sem's entry before the sem itself.
        for (SimpleSem sem : sess.getChildren(s.getEntry())) {
            sess.removeSem(sem);
        }
        sess.removeSem(s);
    }

    /**
     *
     * @param obj Object
     * @return boolean
     */
    @Override
    public boolean equals(Object obj) {

        // Equality needs the same concrete class, superclass equality, the same number of
        // equations, and an equal equation for each field name; order is not compared, so [a = X,
        // b = Y] equals [b = Y, a = X].
        if (obj != null && getClass().equals(obj.getClass())) {
            if (super.equals(obj)) {
                TypeEntryEquationList tel =
                        (TypeEntryEquationList) obj;

                if (tel.data.size() == data.size()) {

                    // check all data
                    for (String k : fieldEntryTable.keySet()) {

                        TypeEntryEquationData v = tel.fieldEntryTable.get(k);
                        if (v == null || !fieldEntryTable.get(k).equals(v)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *
     * @return int
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the name map, which matches the order-insensitive equality above.
        hash = 67 * hash + (this.fieldEntryTable != null ? this.fieldEntryTable.hashCode() : 0);
        return hash;
    }

    public ArrayList<String> getAllFieldNames() {
        // A new list in the map's iteration order, not insertion order.
        return new ArrayList<String>(fieldEntryTable.keySet());
    }

    /**
     * Returns the required type category, for the treatment
     * of the given field.
     * 
     * @param fieldName String
     * @return String
     */
    protected String getRequiredType(String fieldName, TypeSystem ts) throws TypeException{
        // A null result means the field is not handled by this entry; check and checkTypes then
        // leave that unit or sem for others.
        TypeEntryEquationData ted =
                getData(fieldName);
        if (ted != null) {
            return ted.getValue();
        }
        return null;
    }
    

    /**
     * Returns set of strings of names of types used in an object of this kind
     * @return TreeSet of names of types.
     */
    @Override
    public TreeSet<String> getNeededTypeNames() {
        TreeSet<String> typeNames = new TreeSet<String>();
        // Type names are collected into a sorted set, so a type used by several fields appears
        // once.
        for (TypeEntryEquationData ted : data) {
            typeNames.add(ted.getValue());
        }
        return typeNames;
    }

    /**
     * Sorts the unknown units of the given RecordUnit into correct and wrong
     * ones by their field names and types, adds missing or optional units
     * for the fields not found, and returns the given RecordUnit.
     */
    @Override
    public RecordUnit check(Session sess, RecordUnit ru, TypeSystem ts) {

        // Units that this entry cannot place are collected here and become the record's new
        // unknown list at the end.
        ArrayList<RecordUnit> unknown = new ArrayList<RecordUnit>();

        //calculate the missing fields
        ArrayList<String> missingFields = new ArrayList<String>();
        // Every field starts as missing and is struck off when a unit with that field name is met,
        // whether it turns out correct or wrong.
        for (TypeEntryEquationData d : data) {
            missingFields.add(d.getName());
        }

        //calculate the numbers
        int foundnum = 0;
        for (RecordUnit child : ru.getUnknown()) {
            String fieldName = child.getFieldName();
            if (fieldName != null) {
                String requiredType = null;
                // A TypeException from the lookup is treated like an unknown field, leaving the
                // unit unknown.
                try {
                    requiredType = getRequiredType(fieldName, ts);
                } catch (TypeException ex) {
                }
                if (requiredType == null) {
                    unknown.add(child);
                    continue;
                }

                child.setQualifierId(getQualifierId());
                child.setRequiredTypeName(requiredType);

                boolean dataCorrect = true;
                String entryTypeName = child.getTypeName();
                // The type test is skipped when either the required type or the unit's type is
                // "Object"; otherwise the unit's type must equal the required type or be one of
                // its subtypes.
                if (!requiredType.equals("Object")
                        && !entryTypeName.equals("Object")) {
                        TypeDef td = ts.getTypeDef(requiredType);
                        if (td != null) {
                            boolean subType = td.getName().equals(entryTypeName);
                            if (!subType) {
                                try {
                                    // If the subtype test throws, the trace is printed and the
                                    // unit is treated as not a subtype, so it is marked wrong.
                                    subType = td.isSuperTypeOf(entryTypeName, ts);
                                } catch (TypeException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (!subType) {
                                child.setErrorString("Invalid entry type '" + entryTypeName + "' found");
                                ru.addWrong(child);
                                dataCorrect = false;
                            }
                        } else {
                            child.setErrorString("Unknown entry type '" + entryTypeName + "' found");
                            ru.addWrong(child);
                            dataCorrect = false;
                        }
                    }
                if (dataCorrect) {
                    // Correct units are accepted only up to the maximal field number; once that
                    // count is reached, missingFields is cleared so no missing or optional units
                    // are added, and later correct units are marked wrong.
                    if (getMaximalFieldNum() > foundnum) {
                        ru.addCorrect(child);
                        foundnum++;
                        if (foundnum == getMaximalFieldNum()) {
                            missingFields.clear();
                        }
                    } else {
                        child.setErrorString("Maximal entry number exceeded");
                        ru.addWrong(child);
                    }
                }

                missingFields.remove(fieldName);
            } else {
                unknown.add(child);
            }
        }

        // add missing or optional RUs for filling
        if (getMinimalFieldNum() > foundnum) {
            for (String fieldName : missingFields) {
                RecordUnit miss = new RecordUnit(sess, fieldName);
                miss.setQualifierId(getQualifierId());
                miss.setRequiredTypeName(getData(fieldName).getValue());
                ru.addMissing(miss);
            }
        } else if (!missingFields.isEmpty()) {
            for (String fieldName : missingFields) {
                RecordUnit opt = new RecordUnit(sess, fieldName);
                opt.setQualifierId(getQualifierId());
                opt.setRequiredTypeName(getData(fieldName).getValue());
                ru.addOptional(opt);
            }
        }

        ru.setUnknown(unknown);
        return ru;
    }

    
    /**
     *
     * @param sess Session
     * @param sems ArrayList<SimpleSem>
     * @return ArrayList<SimpleSem>
     * @throws TypeException 
     */
    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess,
                                           ArrayList<SimpleSem> sems,
                                           TypeSystem ts) throws TypeException {

        // Sems whose field this entry does not describe are returned for other entries to handle.
        ArrayList<SimpleSem> remain = new ArrayList<SimpleSem>();

        int foundnum = 0;
        for (SimpleSem s : sems) {
            String fieldName = sess.getName(s.getField());
            String requiredType = getRequiredType(fieldName, ts);
            if (requiredType != null) {
                // A field of type "Object" is counted without a type check; any other required
                // type must be defined in the type system and be a supertype of the sem's entry
                // type, or a TypeException is thrown.
                if (!requiredType.equals("Object")) {
                    TypeDef td = ts.getTypeDef(requiredType);
                    if (td != null) {
                        String entryTypeName = TypeDef.getTypeName(sess, s.getEntry());
                        if (td.isSuperTypeOf(entryTypeName, ts)) {
                            foundnum++;
                            // The count is checked right after each match, so the first sem past
                            // the maximum throws.
                            if (getMaximalFieldNum() < foundnum) {
                                throw new TypeException("the qualifier: '"
                                        + this + "', does not allow more than "
                                        + getMaximalFieldNum() + " fields");
                            }
                        } else {
                            throw new TypeException("field: '"
                                    + fieldName
                                    + "', required type: '"
                                    + requiredType + "', found type:"
                                    + entryTypeName);
                        }
                    } else {
                        throw new TypeException("the required type '"
                                + requiredType
                                + "' of the field '"
                                + fieldName
                                + "' was not found in the type system!");
                    }
                } else {
                    foundnum++;
                }
            } else {
                remain.add(s);
            }
        }

        // The minimum is checked once all sems are seen, so the error reports the final count.
        if (getMinimalFieldNum() > foundnum) {
            throw new TypeException("the qualifier: '"
                    + this + "', must have more than "
                    + getMinimalFieldNum() + " fields, but only "
                    + foundnum + " has been found.");
        }

        return remain;
    }

    /**
     * Checks if the used categories are consistent with the TypeSystem.
     * If yes, the names of the used categories are returned,
     * else a TypeException is thrown. We assume that the TypeSystem
     * is non-empty.
     *
     * @param ts TypeSystem
     * @return TreeSet<String> of names of required type categories.
     * @throws TypeException
     */
    @Override
    public TreeSet<String> checkConsistency(TypeSystem ts) throws TypeException {

        TreeSet<String> used = new TreeSet<String>();

        TreeSet<String> missing = new TreeSet<String>();
        TreeSet<String> allDefNames = ts.getAllTypeDefNames();

        // "Object" is always accepted without being looked up; every other type name must be
        // defined in the type system.
        for (TypeEntryEquationData d : data) {
            if (!d.getValue().equals("Object")
                    && !allDefNames.contains(d.getValue())) {

                missing.add(d.getValue());
            } else {
                used.add(d.getValue());
            }
        }
        if (!missing.isEmpty()) {
            if (missing.size() == 1) {
                throw new TypeException("the required category '"
                        + missing.first() + "'");
            }
            String s = "";
            // Builds a quoted list joined by commas with " and " before the last name; for A, B, C
            // the loop yields ", 'A', 'B' and 'C'", and substring(2) drops the leading ", ".
            for (Iterator<String> it = missing.iterator(); it.hasNext();) {
                String c = it.next();
                if (it.hasNext()) {
                    s += ", ";
                } else {
                    s += " and ";
                }
                s += "'" + c + "'";
            }
            s = "the required categories " + s.substring(2);

            throw new TypeException(s);
        }

        return used;
    }

    /**
     * Returns a panel showing one field = type row per equation, separated by comma labels, with
     * buttons to append or drop the last row.
     */
    @Override
    public TypeEntryUI getEditorPanel() {
        return new TypeEntryUI(this) {

            private ArrayList<EquationUI> pairs;
            private ArrayList<JLabel> colonLs;
            private JButton newEquB, remEquB;

            @Override
            protected void init() {

                // The append button adds a comma label and then an empty row, so labels always sit
                // between rows.
                newEquB = new JButton(">");
                newEquB.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        removeButtons();

                        JLabel lab = new JLabel(",");
                        colonLs.add(lab);
                        add(lab);
                        EquationUI entry = new EquationUI();
                        pairs.add(entry);
                        add(entry);

                        refresh();
                    }
                });
                newEquB.setMargin(BUTTONINSETS);

                // The drop button removes the last row and the comma before it; ind - 1 is never
                // negative because addButtons shows this button only while there are at least two
                // rows.
                remEquB = new JButton("<");
                remEquB.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        removeButtons();

                        int ind = pairs.size() - 1;
                        remove(pairs.get(ind));
                        pairs.remove(ind);
                        remove(colonLs.get(ind - 1));
                        colonLs.remove(ind - 1);

                        refresh();
                    }
                });
                remEquB.setMargin(BUTTONINSETS);

                pairs = new ArrayList<EquationUI>();
                // Rows come from the existing entry; data items that are not equations are
                // converted through the TypeEntryEquationData constructor, and without a valid
                // entry a single empty row is shown.
                if (oldEntry != null && oldEntry.isValid()) {
                    for (TypeEntryData p : oldEntry) {
                        if (p instanceof TypeEntryEquationData) {
                            pairs.add(new EquationUI((TypeEntryEquationData) p));
                        } else {
                            pairs.add(new EquationUI(new TypeEntryEquationData(p)));
                        }
                    }
                } else {
                    pairs.add(new EquationUI());
                }

                setLayout(new FlowLayout(
                        FlowLayout.LEFT, 0, 0));

                // colonLs holds one label fewer than there are rows, matching the index arithmetic
                // of the drop button.
                colonLs = new ArrayList<JLabel>();
                for (int i = 0; i < pairs.size(); i++) {
                    add(pairs.get(i));
                    if (i < pairs.size() - 1) {
                        JLabel lab = new JLabel(",");
                        add(lab);
                        colonLs.add(lab);
                    }
                }

                refresh();
            }

            public void refresh() {
                // The buttons are taken out and added back so they always stay after the last row;
                // the grandparent is validated and repainted too so the enclosing layout follows
                // size changes.
                removeButtons();
                addButtons();
                super.validate();
                if (getParent() != null
                        && getParent().getParent() != null) {
                    getParent().getParent().validate();
                    getParent().getParent().repaint();
                }
            }

            private void removeButtons() {
                remove(newEquB);
                remove(remEquB);
            }

            private void addButtons() {
                if (pairs.size() > 1) {
                    add(remEquB);
                }
                add(newEquB);
            }

            /**
             *
             * @return TypeEntry
             */
            @Override
            public TypeEntry getTypeEntry() {
                // A new entry for the same qualifier id is taken from TypeEntryRegistry and filled
                // from the rows; rows with a repeated field name collapse to the first, and on
                // InstantiationException null is returned.
                TypeEntryEquationList te = null;
                try {
                    te = (TypeEntryEquationList) TypeEntryRegistry.getInstance(TypeEntryEquationList.this.getQualifierId());
                    for (EquationUI pui : pairs) {
                        te.add(pui.getEquation());
                    }

                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }
                return te;
            }

            @Override
            public void setEnabled(boolean enabled) {
                // Only the rows are switched; the append and drop buttons keep their state.
                for (EquationUI pairUI : pairs) {
                    pairUI.setEnabled(enabled);
                }
            }

            // One row: a field-name box, an "=" label and a type-name box, both suggesting from
            // all names known to the session.
            class EquationUI extends JPanel {

                private JLabel eqL;
                private AutoSuggestJComboBox fieldTF, entryTF;

                public EquationUI() {
                    this(null);
                }

                public EquationUI(TypeEntryEquationData p) {

                    setLayout(new FlowLayout(
                            FlowLayout.LEFT, 0, 0));

                    fieldTF = new AutoSuggestJComboBox(
                            Session.getInstance().getAllNames());
                    fieldTF.setPreferredSize(TEXTFIELDDIM);

                    entryTF = new AutoSuggestJComboBox(
                            Session.getInstance().getAllNames());
                    entryTF.setPreferredSize(TEXTFIELDDIM);

                    if (p != null) {
                        fieldTF.setText(p.getName());
                        entryTF.setText(p.getValue());
                    }

                    add(fieldTF);

                    eqL = new JLabel("=");
                    add(eqL);

                    add(entryTF);
                }

                /**
                 * Builds the equation with the two-argument constructor, so a label or comment
                 * from the entry being edited is not carried into the new equation.
                 */
                public TypeEntryEquationData getEquation() {
                    return new TypeEntryEquationData(
                            fieldTF.getText(),
                            entryTF.getText());
                }

                @Override
                public void setEnabled(boolean enabled) {
                    fieldTF.setEnabled(enabled);
                    if (entryTF != null) {
                        entryTF.setEnabled(enabled);
                    }
                }
            }
        };
    }
}
