/*
 * Holds one node of a record tree that pairs a field (name or id), an entry value (an External
 * object or id) and a type (name or id, with an optional type system), using the Session to turn
 * ids into names and objects. Trees are built with add and recursiveAdd, or by parse, which reads
 * the bracket text that write and toString produce: "field.label(ts:type)>" opens a unit, leaf
 * data or an [EXT]...[/EXT] block follows, and each "<" closes one unit. findTypes fills in child
 * types from a TypeSystem's definitions. check walks the tree and hands each unit to its TypeDef,
 * which sorts children into the correct, wrong, missing, optional and unknown lists through the
 * add methods. reset puts every child back into the unknown list with status zero.
 */
package concise.records;

import concise.core.ConciseException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.objects.ExternalName;
import concise.session.Session;
import concise.types.TypeCheckException;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import tools.MyUtils;

/**
 *
 * basic record representation
 *
 */
public class RecordUnit implements Comparable<RecordUnit> {

    /**
     * Status codes kept in each child's status field; the parent's addCorrect, addWrong,
     * addMissing and addOptional set them, and reset puts children back to 0.
     */
    private final int STATUS_UNKNOWN = 0;
    private final int STATUS_CORRECT = 1;
    private final int STATUS_WRONG = 2;
    private final int STATUS_MISSING = 3;
    private final int STATUS_OPTIONAL = 4;

    /**
     * Session used to resolve ids into names and External objects; the setters treat a null
     * session as nothing to resolve and leave the derived name or data null.
     */
    protected Session sess;

    /**
     * Field, type and entry are each kept in two forms, a name or data form and an id form;
     * setting one form through its setter clears or recomputes the other.
     */
    private String fieldName;
    private String typeName;
    private External entryData;
    private Integer fieldId;
    private Integer entryId;
    private Integer typeId;
    private Integer typeSystemId;

    /**
     * True only after setExistingEntryId; every other entry setter sets it back to false.
     */
    private boolean existingEntry;
    private ArrayList<RecordUnit> children;

    /**
     * This unit's verdict, written by its parent's add methods and read through isCorrect and the
     * other is methods.
     */
    private int status;

    private Integer qualifierId;
    private String requiredTypeName;
    private String errorString;

    /**
     * Per-check lists of this unit's children; reset fills unknown with a copy of the children and
     * empties the others.
     */
    private ArrayList<RecordUnit> correct;
    private ArrayList<RecordUnit> wrong;
    private ArrayList<RecordUnit> missing;
    private ArrayList<RecordUnit> optional;
    private ArrayList<RecordUnit> unknown;

    /**
     * Builds a unit from stored ids; the field, entry and type names are looked up through the
     * session by the id setters.
     */
    public RecordUnit(Session sess, int fieldId, int entryId, int typeId) {
        this(sess, null, entryId, null, null, typeId, null, fieldId);
    }

    /**
     * The public constructors below delegate to the protected one; a null argument leaves that
     * part unset.
     */
    public RecordUnit(Session sess, External entryData, Integer typeSytemId, String typeName) {
        this(sess, entryData, null, typeSytemId, typeName, null, null, null);
    }

    public RecordUnit(Session sess, External entryData, String typeName) {
        this(sess, entryData, null, null, typeName, null, null, null);
    }

    public RecordUnit(Session sess, String fieldName) {
        this(sess, null, null, null, null, null, fieldName, null);
    }

    public RecordUnit(Session sess, String fieldName, External entryData, String typeName) {
        this(sess, entryData, null, null, typeName, null, fieldName, null);
    }

    public RecordUnit(Session sess, String fieldName, External entryData, Integer typeSytemId, String typeName) {
        this(sess, entryData, null, typeSytemId, typeName, null, fieldName, null);
    }

    /**
     * The new unit shares the very same children list object as ru, so adding or removing a child
     * on one shows on the other; only the classification lists are fresh, with every child
     * unknown.
     */
    public RecordUnit(RecordUnit ru) {
        this.sess = ru.sess;
        this.fieldName = ru.fieldName;
        this.fieldId = ru.fieldId;
        this.entryData = ru.entryData;
        this.entryId = ru.entryId;
        this.typeName = ru.typeName;
        this.typeId = ru.typeId;
        this.typeSystemId = ru.typeSystemId;
        this.children = ru.children;
        this.unknown = new ArrayList<>(this.children);
        this.correct = new ArrayList<>();
        this.wrong = new ArrayList<>();
        this.missing = new ArrayList<>();
        this.optional = new ArrayList<>();
    }

    /**
     * For each id and name pair the id wins when both are given, since the id setter derives the
     * name itself; children must exist before reset, which copies them into unknown.
     */
    protected RecordUnit(Session sess, External entryData, Integer entryId, Integer typeSystemId, String typeName, Integer typeId, String fieldName, Integer fieldId) {
        this.sess = sess;

        if (entryId != null) {
            setEntryId(entryId);
        } else if (entryData != null) {
            setEntryData(entryData);
        }
        if (typeSystemId != null) {
            setTypeSystemId(typeSystemId);
        } else if (typeSystemId != null) {
            setTypeSystemId(typeSystemId);
        }
        if (typeId != null) {
            setTypeId(typeId);
        } else if (typeName != null) {
            setTypeName(typeName);
        }
        if (fieldId != null) {
            setFieldId(fieldId);
        } else if (fieldName != null) {
            setFieldName(fieldName);
        }
        this.children = new ArrayList<>();
        reset();
    }

    /**
     * True when the field name is empty or when neither a field name nor a field id is set, since
     * getFieldName returns "" in that case.
     */
    public boolean isTypeSetter() {
        return getFieldName().isEmpty();
    }

    public ArrayList<RecordUnit> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<RecordUnit> children) {
        this.children = children;
    }

    public void add(RecordUnit ru) {
        children.add(ru);
    }

    /**
     * Chains the arguments: the first becomes a child of this unit and each later one a child of
     * the one before, so a.recursiveAdd(b, c, d) gives a > b > c > d; returns this unit, not the
     * last one.
     */
    public RecordUnit recursiveAdd(RecordUnit... rus) {
        RecordUnit last = null;
        for (RecordUnit ru : rus) {
            if (last == null) {
                this.add(ru);
            } else {
                last.add(ru);
            }
            last = ru;
        }
        return this;
    }

    public boolean remove(RecordUnit ru) {
        return children.remove(ru);
    }

    public RecordUnit remove(int i) {
        return children.remove(i);
    }

    public int getChildNumber() {
        return children.size();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Clears the id; getEntryId looks it up again lazily from the data.
     */
    public final void setEntryData(External entryData) {
        this.entryData = entryData;
        this.entryId = null;
        this.existingEntry = false;
    }

    /**
     * An external id becomes its External object, a name id becomes an ExternalName of the
     * session's detailed string, and any other id, or a missing session, leaves the data null.
     */
    public final void setEntryId(Integer entryId) {
        this.entryId = entryId;
        if (sess == null || entryId == null) {
            this.entryData = null;
        } else if (sess.isExternal(entryId)) {
            this.entryData = sess.getExternal(entryId);
        } else if (sess.isNameId(entryId)) {
            this.entryData = new ExternalName(sess.getDetailedString(entryId));
        } else {
            this.entryData = null;
        }
        this.existingEntry = false;
    }

    public final void setExistingEntryId(Integer entryId) {
        // setEntryId resets the flag, so it has to be set to true after that call.
        setEntryId(entryId);
        this.existingEntry = true;
    }

    public final boolean isExistingEntry() {
        return this.existingEntry;
    }

    /**
     * Looks up the id for data set without one and caches it in entryId for later calls.
     */
    public Integer getEntryId() {
        if (entryId == null && entryData != null && sess != null) {
            entryId = sess.getExternalId(entryData);
        }
        return entryId;
    }

    public External getEntryData() {
        if (entryData != null) {
            return entryData;
        } else if (entryId != null) {
            return sess.getExternal(entryId);
        } else {
            return null;
        }
    }

    /**
     * Gives the text form used by write and parse: an ExternalName is written as it is, other
     * externals go inside [EXT]...[/EXT] so parse can deserialize them, an id with no data becomes
     * "#id", and nothing at all becomes "".
     */
    public String getEntryString() {
        if (entryData == null) {
            return (entryId != null) ? "#" + entryId : "";
        } else {
            if (entryData instanceof ExternalName) {
                return entryData.toString();
            } else {
                return "[EXT]" + entryData.serialize() + "[/EXT]";
            }
        }
    }

    public boolean isEmpty() {
        // A unit counts as empty when it has no children and its data is missing or is an
        // ExternalName with empty text; a unit holding only an id whose data did not resolve
        // therefore counts as empty too.
        return (entryData == null || (entryData instanceof ExternalName && entryData.toString().isEmpty())) && children.isEmpty();
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
        this.typeId = null;
    }

    /**
     * A null argument stores the id 151, while the name test below uses the argument, so the name
     * ends up null; otherwise the name is taken from the session only when it reports the id as a
     * name id.
     */
    public final void setTypeId(Integer typeId) {
        if (typeId != null) {
            this.typeId = typeId;
        } else {
            this.typeId = 151;
        }
        if (sess == null || typeId == null || !sess.isNameId(typeId)) {
            this.typeName = null;
        } else {
            this.typeName = sess.getName(typeId);
        }
    }

    public Integer getTypeId() {
        return typeId;
    }

    /**
     * Falls back from the name to "#id", and from there to the session's name for id 151.
     */
    public String getTypeName() {
        if (typeName != null) {
            return typeName;
        } else if (typeId != null) {
            return "#" + typeId;
        } else {
            return sess.getName(151);
        }
    }

    public final void setTypeSystemId(Integer typeSystemId) {
        this.typeSystemId = typeSystemId;
    }

    public Integer getTypeSystemId() {
        return typeSystemId;
    }

    public String getTypeSystemName() {
        // Only a type system id that the session reports as a name id gets a name, through
        // getAuthName; otherwise null is returned and write prints no "ts:" prefix.
        if (sess == null || typeSystemId == null || !sess.isNameId(typeSystemId)) {
            return null;
        } else {
            return sess.getAuthName(typeSystemId);
        }
    }

    /**
     * The name the field id gave (the record view writes its field text back on every check)
     * keeps that id; another name drops it.
     */
    public final void setFieldName(String fieldName) {
        // A null name always clears both the name and the id.
        if (fieldId == null || fieldName == null || !fieldName.equals(this.fieldName)) {
            this.fieldName = fieldName;
            this.fieldId = null;
        }
    }

    /**
     * Like setTypeId, the name is derived only when the session knows the id as a name id;
     * otherwise it stays null and getFieldName prints "#id".
     */
    public final void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
        if (sess == null || fieldId == null || !sess.isNameId(fieldId)) {
            this.fieldName = null;
        } else {
            this.fieldName = sess.getName(fieldId);
        }
    }

    public Integer getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        if (fieldName != null) {
            return fieldName;
        } else if (fieldId != null) {
            return "#" + fieldId;
        } else {
            return "";
        }
    }

    /**
     * Orders by field name when this unit has one, and otherwise by entry string, so keyless units
     * sort by their values.
     */
    @Override
    public int compareTo(RecordUnit o) {
        String field = getFieldName();
        if (field != null && !field.isEmpty()) {
            return field.compareTo(o.getFieldName());
        } else {
            return getEntryString().compareTo(o.getEntryString());
        }
    }

    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            write(pw, this, 0, "  ", " ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        pw.close();
        return sw.toString();
    }

    /**
     * Writes the whole tree with tabs for both the indent and the closing-bracket separator.
     */
    protected int write(final OutputStreamWriter w) throws IOException {
        return write(w, this, 0, "\t", "\t");
    }

    /**
     * Returns the depth of the most recently written leaf, so a parent can defer the closing '<'
     * brackets and emit them as one run; for a root with leaves a and b, toString writes "a(T)>x",
     * then a line holding one '<' that closes a, then "b(T)>y", and ends with "< <", which closes
     * b and then the root.
     */
    private static int write(Writer osw, RecordUnit ru, int depth, String shiftIn, String shiftOut) throws IOException {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            spaces.append(shiftIn);
        }
        osw.append(spaces).append(ru.getHeadString()).append("(");
        if (ru.getTypeSystemName() != null && !ru.getTypeSystemName().isEmpty()) {
            osw.append(ru.getTypeSystemName()).append(":");
        }
        osw.append(ru.getTypeName()).append(")>");
        int lastDepth = 0;
        if (!ru.getChildren().isEmpty()) {
            osw.append("\n");
            Iterator<RecordUnit> it = ru.getChildren().iterator();
            while (it.hasNext()) {
                // Before each child after the first, writes a line with lastDepth - depth
                // brackets, closing the previous child and all of its open descendants down to
                // this node.
                if (lastDepth > 0) {
                    osw.append(spaces);
                    osw.append(shiftIn);
                    int len = lastDepth - depth;
                    for (int j = 0; j < len; j++) {
                        osw.append("<");
                        if (j < len - 1) {
                            osw.append(shiftOut);
                        }
                    }
                    osw.append("\n");
                }
                lastDepth = write(osw, it.next(), depth + 1, shiftIn, shiftOut);
                if (it.hasNext()) {
                    osw.append("\n");
                }
            }
        } else {
            osw.append(ru.getEntryString());
            lastDepth = depth;
        }
        // Only the root closes what is still open: one '<' for each level of the last leaf below
        // it, and then one for itself.
        if (depth == 0) {
            osw.append("\n");
            for (int j = 0; j < lastDepth - depth; j++) {
                osw.append("<").append(shiftOut);
            }
            osw.append("<");
            lastDepth = 0;
        }
        return lastDepth;
    }

    protected String getHeadString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getFieldName());
        // A label after the dot is written only for units with children and non-empty ExternalName
        // data not starting with '#'; leaves print their data after '>' instead, and parse reads
        // the "name.label" form back.
        if (hasChildren() && entryData != null && entryData instanceof ExternalName && !((ExternalName) entryData).get().isEmpty() && !entryData.toString().startsWith("#")) {
            sb.append(".").append(entryData.toString());
        }
        return sb.toString();
    }

    public static RecordUnit parse(Session sess, String recordSpec) throws ParseException {
        // Spaces and tabs are stripped first, so data between brackets cannot keep them; the deque
        // is used as a stack, because push, peekFirst and poll all work on its head.
        StringBuilder s = new StringBuilder(MyUtils.removeChars(recordSpec, 2, " \t"));
        int ind, lbrace, rbrace, cpos = 0, bcount = 0;
        ArrayDeque<RecordUnit> queue = new ArrayDeque<>();
        RecordUnit last = null;
        while (cpos >= 0) {
            // At the cursor there is either an [EXT] block, a header "name(type)" whose '>' comes
            // before the next '<', or leaf text that runs up to the next '<'.
            ind = s.indexOf("[EXT]", cpos);
            lbrace = -1;
            rbrace = -1;
            //  !!! expects that strings do not contain leading/trailing white spaces
            if (ind != cpos) {
                lbrace = s.indexOf(">", cpos);
                rbrace = s.indexOf("<", cpos);
            }

            if (ind != cpos && (rbrace <= -1 || (lbrace != -1 && rbrace >= lbrace))) {
                //if name before the bracket, parse it
                ind = s.indexOf("(", cpos);
                if (ind == -1) {
                    throw new ParseException("Missing '(' at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 20), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...", 0);
                } else {
                    // If a second '(' appears before the next '>', that one opens the type, so the
                    // name part keeps the first '('.
                    int ind2 = s.indexOf("(", ind + 1);
                    int ind3 = s.indexOf(">", ind + 1);
                    if (ind2 != -1 && (ind2 < ind3 || ind3 == -1)) {
                        ind = ind2;
                    }
                }
                String name = MyUtils.removeChars(s.substring(cpos, ind), 2, " \t\n");
                cpos = ind + 1;
                //possibly label "name.label"
                String data = null;

                // An empty name becomes null; "field.label" is split at its first dot into field
                // name and label data.
                if (name.isEmpty()) {
                    name = null;
                } else {
                    ind = name.indexOf(".");
                    if (ind != -1) {
                        data = name.substring(ind + 1);
                        name = name.substring(0, ind);
                    }
                }

                ind = s.indexOf(")", cpos);
                if (ind == -1) {
                    throw new ParseException("Missing ')' at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 20), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...", 0);
                } else {
                    RecordUnit ru;
                    String type = MyUtils.removeChars(s.substring(cpos, ind), 2, " \t\n");
                    Integer typeSystem;
                    // "ts:type" looks up the type system by name and keeps its root id; an unknown
                    // name becomes a ParseException, and an empty type leaves both type and type
                    // system null.
                    if (type.isEmpty()) {
                        type = null;
                        typeSystem = null;
                    } else if (type.contains(":")) {
                        int cind = type.indexOf(":");
                        String tsName = type.substring(0, cind);
                        try {
                            typeSystem = sess.getTypeSystem(tsName).getRootId();
                            type = type.substring(cind + 1);
                        } catch (ConciseException ex) {
                            throw new ParseException("Unknown type system '" + tsName + "' found  at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 100), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...", 0);
                        }

                    } else {
                        typeSystem = null;
                    }
                    // The cursor stops after ')', so the header's '>' is consumed by the bracket
                    // loop below, which counts it in bcount.
                    cpos = ind + 1;

                    // The first header becomes the RecordRoot, and any label on it is dropped;
                    // each later header becomes a child of the unit on top of the stack and is
                    // then pushed.
                    if (queue.isEmpty()) {
                        queue.push(new RecordRoot(sess, name, typeSystem, type));
                    } else {
                        if (data != null && !data.isEmpty()) {
                            ru = new RecordUnit(sess, name, new ExternalName(data), typeSystem, type);
                        } else {
                            ru = new RecordUnit(sess, name, null, typeSystem, type);
                        }
                        queue.peekFirst().add(ru);
                        queue.push(ru);
                    }
                }
            } else {
                String data = "";
                // Text in an [EXT] block is taken up to [/EXT] without the newline removal used
                // for plain text; plain text leaves the cursor on its '<', so the loop below pops
                // the leaf.
                if (ind == cpos) {
                    cpos = cpos + "[EXT]".length();
                    ind = s.indexOf("[/EXT]", cpos);
                    if (ind == -1) {
                        throw new ParseException("Missing '[/EXT]' at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 20), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...", 0);
                    }
                    data = s.substring(cpos, ind);
                    cpos = ind + "[/EXT]".length();
                } else {
                    data = MyUtils.removeChars(s.substring(cpos, rbrace), 2, " \t\n");
                    cpos = rbrace;
                }
                // The data goes to the unit on top of the stack: if its type name is a registered
                // External class, a new instance deserializes it and any failure becomes a
                // ParseException; otherwise non-empty text becomes an ExternalName and empty text
                // changes nothing.
                RecordUnit ru = queue.peekFirst();
                if (ExternalRegistry.findClass(ru.getTypeName()) != null) {
                    try {
                        External ext = ExternalRegistry.getInstance(ru.getTypeName());
                        ext.deserialize(data);
                        ru.setEntryData(ext);
                    } catch (Exception ex) {
                        throw new ParseException("Error parsing external " + ru.getTypeName() + " at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 20), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...\n  cause:" + ex.getMessage(), 0);
                    }
                } else if (!data.isEmpty()) {
                    queue.peekFirst().setEntryData(new ExternalName(data));
                }
            }

            //consume closing '<' brackets until the next opening '>' bracket or the end of input
            boolean back = false;
            // Each '<' pops one unit and lowers bcount; a '>' met before any '<' opens a header
            // and raises bcount; after at least one pop the loop stops before the next '>', so the
            // next pass reads that header's name.
            while (true) {
                lbrace = s.indexOf(">", cpos);
                rbrace = s.indexOf("<", cpos);
                if (lbrace == -1 && rbrace == -1) {
                    cpos = -1;
                    break;
                } else if (lbrace == -1 || (rbrace != -1 && lbrace >= rbrace)) {
                    cpos = rbrace + 1;
                    bcount--;
                    if (!queue.isEmpty()) {
                        // The last unit popped is the result, which is the root once its final '<'
                        // has been read.
                        last = queue.poll();
                        back = true;
                    } else {
                        throw new ParseException("Too many '<' brackets at pos " + cpos + ":\n..." + s.substring(Math.max(0, cpos - 100), cpos) + "*HERE*" + s.substring(cpos, Math.min(s.length(), cpos + 20)) + "...", 0);
                    }
                } else if (back) {
                    //after closing brackets, cpos stays before the next '>'
                    break;
                } else {
                    cpos = lbrace + 1;
                    bcount++;
                    break;
                }
            }
        }

        // Any '>' left without a matching '<' at the end of input fails the whole parse.
        if (bcount > 0) {
            throw new ParseException(bcount + " missing '<' bracket(s) found!", 0);
        }

        return last;
    }

    /**
     * Collects every ExternalName entry string starting with '$' across the whole tree into a
     * sorted set without duplicates; getAV also takes strings starting with '#' when onlyFree is
     * false.
     */
    protected static TreeSet<String> getAlFreeVariables(RecordUnit ru) {
        return getAV(ru, new TreeSet<String>(), true);
    }

    private static TreeSet<String> getAV(RecordUnit ru, TreeSet<String> varNames, boolean onlyFree) {
        if (ru.getEntryData() != null && ru.getEntryData() instanceof ExternalName && !ru.getEntryString().isEmpty()) {
            char c = ru.getEntryString().charAt(0);
            if (c == '$' || !onlyFree && c == '#') {
                varNames.add(ru.getEntryString());
            }
        }
        for (RecordUnit child : ru.getChildren()) {
            varNames = getAV(child, varNames, onlyFree);
        }
        return varNames;
    }

    /**
     * Depth first: each child typed with the session's object name, or with an empty type, gets
     * the type that its parent's TypeDef gives for its field name, and that new type then picks
     * the child's own definition in the recursive call; a unit with no definition, or a field with
     * no type, throws TypeCheckException.
     */
    public static void findTypes(TypeSystem ts, RecordUnit ru) throws TypeCheckException {
        TypeDef def = ts.getTypeDef(ru.getTypeName());
        if (def != null) {
            for (RecordUnit child : ru.getChildren()) {
                String rname = child.getFieldName();
                String rtype = child.getTypeName();
                if (rtype.equals(child.sess.getObjectName()) || rtype.isEmpty()) {
                    String reqtype = def.findTypeNameForField(rname);
                    if (reqtype == null) {
                        throw new TypeCheckException(ru, rname);
                    }
                    child.setTypeName(reqtype);
                }
                findTypes(ts, child);
            }
        } else {
            throw new TypeCheckException(ru);
        }
    }

    /**
     * Called by the constructor and by check when no TypeDef applies; each child's status is set
     * straight back to 0, the unknown code.
     */
    public final void reset() {
        unknown = new ArrayList<>(this.getChildren());
        for (RecordUnit ru : unknown) {
            ru.status = 0;
        }
        correct = new ArrayList<>();
        wrong = new ArrayList<>();
        missing = new ArrayList<>();
        optional = new ArrayList<>();
    }

    public boolean isUnknown() {
        return status == STATUS_UNKNOWN;
    }

    public boolean isCorrect() {
        return status == STATUS_CORRECT;
    }

    public boolean isWrong() {
        return status == STATUS_WRONG;
    }

    public boolean isMissing() {
        return status == STATUS_MISSING;
    }

    public boolean isOptional() {
        return status == STATUS_OPTIONAL;
    }

    public String getRequiredTypeName() {
        return requiredTypeName;
    }

    public void setRequiredTypeName(String requiredTypeName) {
        this.requiredTypeName = requiredTypeName;
    }

    public Integer getQualifierId() {
        return qualifierId;
    }

    public void setQualifierId(Integer qualifierId) {
        this.qualifierId = qualifierId;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * Only the child's status and this one list change here; the unknown list is left as it is.
     */
    public void addCorrect(RecordUnit ruc) {
        ruc.status = STATUS_CORRECT;
        correct.add(ruc);
    }

    public void addWrong(RecordUnit ruc) {
        ruc.status = STATUS_WRONG;
        wrong.add(ruc);
    }

    public void addMissing(RecordUnit ruc) {
        ruc.status = STATUS_MISSING;
        missing.add(ruc);
    }

    public void addOptional(RecordUnit ruc) {
        ruc.status = STATUS_OPTIONAL;
        optional.add(ruc);
    }

    public ArrayList<RecordUnit> getCorrect() {
        return correct;
    }

    public ArrayList<RecordUnit> getMissing() {
        return missing;
    }

    public ArrayList<RecordUnit> getOptional() {
        return optional;
    }

    public ArrayList<RecordUnit> getUnknown() {
        return unknown;
    }

    public void setUnknown(ArrayList<RecordUnit> unknown) {
        this.unknown = unknown;
    }

    public ArrayList<RecordUnit> getWrong() {
        return wrong;
    }

    /**
     * TypeDef.check may return a different unit, and callers get that returned unit. A unit without
     * a type definition lists all its children as unknown.
     */
    public static RecordUnit check(Session sess, RecordUnit ru, TypeSystem ts) {
        // A null type system is allowed and means no definitions, so every unit is only reset.
        TypeDef td = ts != null ? ts.getTypeDef(ru.getTypeName()) : null;
        if (td != null) {
            ru = td.check(sess, ru, ts);
        } else {
            ru.reset();
        }
        // Recursion runs over the children of the unit that the parent's check returned, depth
        // first, with the same session and type system.
        for (RecordUnit child : ru.getChildren()) {
           child = check(sess, child, ts);
        }
        return ru;
    }
}
