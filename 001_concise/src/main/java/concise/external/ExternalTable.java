package concise.external;

import concise.core.DeserializationException;
import concise.core.Serializable;
import concise.external.objects.ExternalName;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Table to store externals (including constants).
 * It is serializable and de/serializable.
 */
public class ExternalTable implements Serializable {
    /**
     * Table id --> Object.
     */
    private HashMap<Integer, External> id_ExtTable;
    /**
     * Table External --> id.
     * Separate table for UniqueObject.
     */
    private HashMap<UniqueExternal, Integer> uniqExt_IdTable;
    /**
     * Internal id counter.
     */
    private int nextId;
    /**
     * Tell an object that a property value has changed (only for DynamicExternalObject).
     */
    private ExternalObjectListener eol;

    /**
     * Create a new empty ExternalTable.
     */
    public ExternalTable() {
        // Ids are handed out downwards from -1, so a fresh table assigns -1, -2, -3 in that order.
        clear();
    }

    /**
     * Creates a new instance of the table and get stored the values.
     *
     * @param tab map id --> External.
     */
    public ExternalTable(Map<Integer, External> tab) {
        clear();
        // Entries keep their keys as ids; unsafePut moves nextId below the smallest key, e.g. keys
        // {-4, 7} leave nextId at -5.
        for (Integer i : tab.keySet()) {
            unsafePut(i, tab.get(i));
        }
    }

    /**
     * Create a new ExternalTable from the input stream.
     *
     * @param ois the reader.
     * @throws IOException            I/O problems.
     * @throws ClassNotFoundException missing or wrong class.
     */
    public ExternalTable(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        clear();
        readExternal(ois);
    }

    /**
     * Create a new ExternalTable from a file.
     *
     * @param fileName name of the file
     * @throws IOException            I/O problems.
     * @throws ClassNotFoundException missing or wrong class.
     */
    public ExternalTable(String fileName) throws IOException, ClassNotFoundException {
        clear();
        try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(fileName))) {
            readExternal(is);
        }
    }

    /**
     * Remove everything from the table.
     */
    protected final void clear() {
        id_ExtTable = new HashMap<>();
        uniqExt_IdTable = new HashMap<>();
        // Restarts numbering at -1. The listener eol is not reset, so later unsafePut calls still
        // attach it.
        nextId = -1;
    }

    /**
     * Get the next internal id (const).
     *
     * @return next id (const).
     */
    public int nextId() {
        // Reading does not advance the counter; put returns this value for the next entry unless
        // it reuses the id of a stored UniqueExternal.
        return nextId;
    }

    /**
     * Store this external.
     *
     * @param e the External.
     * @return the id to identify this external.
     */
    public int put(External e) {
        int id;
        // A UniqueExternal equal to a stored one reuses that id. Any other External, even one
        // equal to a stored mutable one, always gets a fresh id.
        if (e instanceof UniqueExternal && contains((UniqueExternal) e)) {
            id = getId((UniqueExternal) e);
        } else {//never put a external twice!!
            // Post-decrement: the current value becomes the id and the counter moves one lower.
            id = nextId--;
            unsafePut(id, e);
        }
        return id;
    }

    /**
     * Get number of stored values.
     *
     * @return the number of stored values.
     */
    public int size() {
        return id_ExtTable.size();
    }

    /**
     * Get the id corresponding to this UniqueExternal.
     *
     * @param constant the UniqueExternal.
     * @return the id, or null if this UniqueExternal is not stored
     */
    public Integer getId(UniqueExternal constant) {
        return uniqExt_IdTable.get(constant);
    }

    /**
     * Get the External stored with this id.
     *
     * @param id the id.
     * @return the associated External, or null if this id doesn't have a external.
     */
    public External getConstant(int id) {
        return id_ExtTable.get(id);
    }

    /**
     * Check whether this object is already stored.
     *
     * @param s the UniqueExternal.
     * @return true if this UniqueExternal is already stored.
     */
    public boolean contains(UniqueExternal s) {
        // null is reported as not stored rather than looked up.
        if (s != null) {
            return uniqExt_IdTable.containsKey(s);
        }
        return false;
    }

    /**
     * Check whether this id is already stored.
     *
     * @param id the id.
     * @return ture if this id is used in this table.
     */
    public boolean contains(int id) {
        return id_ExtTable.containsKey(id);
    }

    /**
     * Get all Externals in this table.
     *
     * @return list of Externals.
     */
    public ArrayList<External> getAllExternal() {
        // The list is a copy, so changing it does not alter the table; its order follows the
        // HashMap.
        return new ArrayList<>(id_ExtTable.values());
    }

    /**
     * Get all ids used in this table.
     *
     * @return list of ids.
     */
    public ArrayList<Integer> getAllIds() {
        return new ArrayList<>(id_ExtTable.keySet());
    }

    /* *************** input/output ************** */
    /**
     * Save this table.
     *
     * @param fileName name of the file.
     * @throws IOException I/O problems.
     */
    public void save(String fileName) throws IOException {
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(fileName))) {
            writeExternal(os);
            os.flush();
        }
    }

    /**
     * Set a listener to notify if DynamicExternalObjects change.
     *
     * @param eol the ExternalObjectListener
     */
    public void setExternalObjectListener(ExternalObjectListener eol) {
        if (eol != this.eol) {//otherwise not necessary
            // The old listener is removed from every dynamic object before the new one is added. A
            // null old listener means only adding; a null new one means only removing.
            for (External obj : getAllExternal()) {
                if (obj instanceof ExternalDynamicObject) {
                    if (this.eol != null) {
                        ((ExternalDynamicObject) obj).removeExternalObjectListener(this.eol);
                    }
                    if (eol != null) {
                        ((ExternalDynamicObject) obj).addExternalObjectListener(eol);
                    }
                }
            }
            this.eol = eol;
        }
    }

    /* *************** search in it! **************** */
    /**
     * Store this string.
     *
     * @param s the String.
     * @return the id to identify it.
     */
    public int putName(String s) {
        // An empty name becomes '#' plus the id about to be assigned, e.g. "#-3" stored under -3,
        // unless that name is already stored. A null name throws NullPointerException.
        if (s.isEmpty()) {
            s = "#" + nextId();
        }
        return put(new ExternalName(s));
    }

    /**
     * Get the id stored for this String, or null.
     *
     * @param s the string.
     * @return the id or null if not stored.
     */
    public Integer getNameId(String s) {
        // A null name is reported as not stored.
        if (s != null) {
            return getId(new ExternalName(s));
        }
        return null;
    }

    /**
     * Find out whether this is already stored.
     *
     * @param s the string.
     * @return true if this string is already stored.
     */
    public boolean containsName(String s) {
        return contains(new ExternalName(s));
    }

    /**
     * Get this name.
     * Note that all strings are stored as ExternalName objects.
     * So every string has an id, even those starting with '#'.
     *
     * @param id the id
     * @return the associated string, may start with '#',
     * or null if this id doesn't have an id;
     */
    public String getName(int id) {
        External o = getConstant(id);
        if (o instanceof ExternalName) {
            return o.toString();
        }
        return null;
    }

    /**
     * Get a validated name for this id.
     *
     * @param id the id.
     * @return the corresponding name, or null if there isn't a valid Name.
     */
    public String getValidName(int id) {
        if (contains(id)) {
            String s = getName(id);
            // Names starting with '#' are generated and count as invalid, just like unknown ids
            // and entries that are not names.
            return s == null || s.startsWith("#") ? null : s;
        }
        return null;
    }

    /**
     * Change the value of this external (if possible).
     *
     * @param id  the id.
     * @param val the new value (anything, depending on the External).
     * @return true if the object could be changed.
     */
    public boolean change(int id, Object val) {
        if (contains(id) && val != null) {
            External old = id_ExtTable.get(id);
            // A mutable entry keeps its object and decides itself whether val is accepted.
            if (old instanceof MutableExternal) {//then easy
                return ((MutableExternal) old).changeValue(val);
            } else if ((old instanceof UniqueExternal) && (val instanceof UniqueExternal)) {//only allowed when remove it from unique-table
                // Both tables are cleared first; otherwise the old value would still map to this
                // id in the unique table.
                id_ExtTable.remove(id);
                uniqExt_IdTable.remove((UniqueExternal) old);
                // The id was stored before, so nextId is already below it and stays unchanged.
                unsafePut(id, (UniqueExternal) val);
                return true;
            }
        }
        // Unknown ids, null values, other entry types, and unique entries given a non-unique value
        // all leave the table unchanged.
        return false;
    }

    /**
     * Get the value to this id as String.
     *
     * @param id the id.
     * @return the String.
     */
    public String getValueString(int id) {
        // An unknown id makes getConstant return null, so this throws NullPointerException.
        return getConstant(id).toString();
    }

    /**
     * Get all Strings, that are stored in this table.
     *
     * @return list of Strings.
     */
    public ArrayList<String> getAllStrings() {
        ArrayList<String> v = new ArrayList<>();
        // Only UniqueExternal entries are scanned, and generated '#' names are included.
        // getAllNames filters those out.
        for (Iterator iter = uniqExt_IdTable.keySet().iterator(); iter.hasNext();) {
            External s = (UniqueExternal) iter.next();
            if (s instanceof ExternalName) {
                v.add(s.toString());
            }
        }
        return v;
    }

    /**
     * Get all non-generated names, that are stored in this table.
     *
     * @return list of Strings.
     */
    public ArrayList<String> getAllNames() {
        ArrayList<String> v = new ArrayList<>();
        for (Iterator iter = uniqExt_IdTable.keySet().iterator(); iter.hasNext();) {
            External s = (UniqueExternal) iter.next();
            if (s instanceof ExternalName) {
                if (!s.toString().isEmpty() && s.toString().charAt(0) != '#')// starting with '#' indicates a generated name
                {
                    v.add(s.toString());
                }
            }
        }
        return v;
    }

    /* ***************** Export methods ****************** */
    /**
     * is only used to export to matlab.
     *
     * @return String that labels the entries, this String is exactly this ExternalTable!.
     */
    public String matlabExport() {
        if (!id_ExtTable.isEmpty()) {
            StringBuilder b = new StringBuilder();
            // Each line reads e.g. labput(-1,'abc'); the value's toString is placed between the
            // quotes as is. Line order follows the HashMap.
            for (int id : id_ExtTable.keySet()) {
                b.append("labput(").append(id).append(",'").append(id_ExtTable.get(id)).append("');\n");
            }
            // Drops the final newline.
            return b.substring(0, b.length() - 1);
        }
        return "";
    }

    /**
     * Is only used to export to matlab.
     *
     * @return String that labels the entries, this String is exactly this ExternalTable!.
     */
    public String matlabExport2() {
        if (!id_ExtTable.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for (int id : id_ExtTable.keySet()) {
                // Same format as matlabExport, with valput instead of labput.
                b.append("valput(").append(id).append(",'").append(id_ExtTable.get(id)).append("');\n");
            }
            return b.substring(0, b.length() - 1);
        }
        return "";
    }

    /* ************** Save and Parsing **************** */
    /**
     * Write this table to the Object output.
     *
     * @param out the output.
     * @throws IOException IO-exception.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // Layout: entry count, then for each entry its class id, the object's own data, and its
        // id. readExternal reads in exactly this order, so the two must change together.
        out.writeInt(id_ExtTable.size());
        for (Integer i : id_ExtTable.keySet()) {
            External v = id_ExtTable.get(i);
            out.writeInt(ExternalRegistry.getClassId(v.getClass()));
            v.writeExternal(out);
            out.writeInt(i);
        }
    }

    /**
     * Read this ExternalTable from an Object input.
     *
     * @param in the input.
     * @throws IOException            IO-exception.
     * @throws ClassNotFoundException the class is not known.
     */
    public final void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Existing content is discarded before reading.
        clear();
        int len = in.readInt();
        for (int i = 0; i < len; i++) {
            try {
                int classId = in.readInt();
                External v = ExternalRegistry.getInstance(classId);
                v.readExternal(in);
                // The id follows the object's data in the stream, so it can only be read after the
                // object has read its part.
                unsafePut(in.readInt(), v);
            } catch (InstantiationException ex) {
                // A registry instantiation failure is reported as ClassNotFoundException to fit
                // this method's signature.
                throw new ClassNotFoundException(ex.getMessage());
            }
        }
    }

    /**
     * Put the values into this structure.
     *
     * @param id = id to identify it.
     * @param o  = the according object.
     */
    final public void unsafePut(int id, External o) {
        // There is no duplicate check here; the caller chooses the id, and put does the
        // UniqueExternal lookup beforehand.
        id_ExtTable.put(id, o);
        // Keeps nextId below every stored id. Positive ids never lower it: after id 7, min(nextId,
        // 6) is still nextId, which is at most -1.
        nextId = Math.min(nextId, id - 1);
        if (o instanceof UniqueExternal) {//only store UniqueObjects in uniqueObject table
            uniqExt_IdTable.put((UniqueExternal) o, id);
            // The listener is attached only to dynamic objects that are also UniqueExternal.
            if (eol != null) {
                if (o instanceof ExternalDynamicObject) {
                    ((ExternalDynamicObject) o).addExternalObjectListener(eol);
                }
            }
        }
    }

    /* ******************** de/serialization **************** */
    @Override
    public String serialize() {
        return serialize(true);
    }

    /**
     * Serialize this entry as a string.
     *
     * @param idfirst order (after a entry) of id, <classCode;dataString>=id, or id=<classCode;dataString>.
     * @return a string representing this table.
     */
    public String serialize(boolean idfirst) {
        if (!id_ExtTable.isEmpty()) {
            StringBuilder b = new StringBuilder();
            for (Integer id : id_ExtTable.keySet()) {
                External obj = id_ExtTable.get(id);
                // escapeJava turns line breaks in the data into escape sequences. Each entry
                // therefore stays on one line, which deserialize relies on when it splits at '\n'.
                // The delimiters '=', '<', ';' and '>' become unicode escapes, which unescapeJava reads back.
                String objSer = org.apache.commons.lang.StringEscapeUtils.escapeJava(obj.serialize())
                        .replace("=", "\\u003D").replace("<", "\\u003C").replace(";", "\\u003B").replace(">", "\\u003E");
                if (idfirst) {
                    // One line per entry, e.g. "-2=<code;data>" id-first or "<code;data>=-2"
                    // otherwise.
                    b.append(id).append("=<").append(ExternalRegistry.getClassCode(obj)).append(";").append(objSer).append(">\n");
                } else {
                    b.append("<").append(ExternalRegistry.getClassCode(obj)).append(";").append(objSer).append(">=").append(id).append("\n");
                }
            }
            // Drops the final newline; an empty table gives "".
            return b.substring(0, b.length() - 1);
        }
        return "";
    }

    @Override
    public void deserialize(String s) throws DeserializationException, InstantiationException {
        deserialize(s, true);
    }

    /**
     * @param s       the String to (partially) parse.
     * @param idfirst order (after a entry) of id, <classCode;dataString>=id, or id=<classCode;dataString>.
     * @throws DeserializationException wrong format etc.
     * @throws InstantiationException   class cannot be instanciated.
     */
    public void deserialize(String s, boolean idfirst)
            throws DeserializationException, InstantiationException {
        clear();
        StringTokenizer tok = new StringTokenizer(s, "\n");
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken();
            // '=', '<', ';' and '>' are all delimiters, so id, class code and data come out as
            // separate tokens, and empty tokens are skipped.
            StringTokenizer tok2 = new StringTokenizer(line, "=<;>");
            try {
                if (idfirst) {
                    int id = Integer.parseInt(tok2.nextToken());
                    External obj = ExternalRegistry.getInstance(ExternalRegistry.getClassIdFromCode(tok2.nextToken()));
                    // With empty data the line ends after the class code, so no token is left.
                    String data = tok2.hasMoreTokens() ? tok2.nextToken() : "";
                    obj.deserialize(org.apache.commons.lang.StringEscapeUtils.unescapeJava(data));
                    unsafePut(id, obj);

                } else {
                    External obj = ExternalRegistry.getInstance(ExternalRegistry.getClassIdFromCode(tok2.nextToken()));
                    // Empty data means '>' directly follows ';' (difference 1, as in "<c;>=5").
                    // Otherwise the id token would be read as data.
                    String data = line.indexOf('>') - line.indexOf(';') > 1 ? tok2.nextToken() : "";
                    obj.deserialize(org.apache.commons.lang.StringEscapeUtils.unescapeJava(data));
                    int id = Integer.parseInt(tok2.nextToken());
                    unsafePut(id, obj);
                }
            } catch (DeserializationException ex) {
                throw ex;
            } catch (InstantiationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DeserializationException(this, line, ex.getMessage());
            }
        }
    }

    @Override
    public String toString() {
        // Display defaults to value-first, while serialize() defaults to id-first.
        return toString(false);
    }

    /**
     * Get a string to display this table.
     *
     * @param idfirst display options
     * @return String containing information about this object.
     */
    public String toString(boolean idfirst) {
        if (id_ExtTable.isEmpty()) {
            return this.getClass().getSimpleName() + ": empty.";
        }
        if (idfirst) {
            return this.getClass().getSimpleName() + " (id = value, entries=" + id_ExtTable.size() + "):\n" + serialize(idfirst);
        } else {
            return this.getClass().getSimpleName() + " (value = id, entries=" + id_ExtTable.size() + "):\n" + serialize(idfirst);
        }
    }

    /* ****************** static utilities ********************* */
    /**
     * Create an ExternalTable from a String.
     *
     * @param s the String to parse.
     * @return the generated ExternalTable
     * @throws DeserializationException wrong format etc.
     * @throws InstantiationException   class cannot be instanciated.
     */
    public static ExternalTable create(String s) throws DeserializationException, InstantiationException {
        return create(s, true);
    }

    /**
     * Create an ExternalTable from a String.
     *
     * @param s       = String to parse.
     * @param idfirst order (after a entry) of id, <classCode;dataString>=id, or id=<classCode;dataString>.
     * @return the generated ExternalTable
     * @throws DeserializationException wrong format etc.
     * @throws InstantiationException   class cannot be instanciated.
     */
    public static ExternalTable create(String s, boolean idfirst) throws DeserializationException, InstantiationException {
        ExternalTable objects = new ExternalTable();
        objects.deserialize(s, idfirst);
        return objects;
    }
}
