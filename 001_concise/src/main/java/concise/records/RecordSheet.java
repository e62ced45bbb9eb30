package concise.records;

import concise.core.ConciseException;
import concise.core.memory.AuthedName;
import concise.core.memory.LangedAuthedName;
import concise.core.memory.LangedName;
import concise.core.memory.NameSequence;
import concise.core.memory.SimpleSem;
import concise.core.memory.SingleName;
import concise.external.External;
import concise.external.interfaces.ExternalCharSequence;
import concise.external.objects.ExternalName;
import concise.session.Session;
import concise.types.system.TypeSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import tools.MyUtils;

public class RecordSheet {
    private NameSequence<AuthedName> handles; // Parent name sequence in a ::-specification.
    private AuthedName field; // Last name in a ::-specification.
    private LangedName ts;

    private String name;
    private String language;
    private String authority;
    private RecordRoot mainRoot;
    private ArrayList<RecordRoot> roots;
    private TypeSystem typeSystem;
    private boolean noTypeCheck;

    // -----------------------------------------------------------------------

    /**
     * Creates an empty RecordSheet
     *
     * @param recordName The name of the record.
     * @param typeSystemName Name of the type system to use e.g. Generic
     * @param language // Name of the language e.g. English
     * @param authority Name of the authority e.g. OALD
     */
    public RecordSheet(String recordName, String typeSystemName, String language, String authority) {
        // mainRoot starts as null, so the first root passed to addRecordRoot becomes the main
        // root.
        this(null, null, null, recordName, new LangedName(typeSystemName, language), language, authority, null);
    }

    /**
     * Creates a new RecordSheet.
     *
     * @param handles // List of authorized names of a handle sequence (like in person.name.first)
     * @param field // Authorized name of the entry point
     * @param mainRoot // The main root of the record.
     * @param recordName The name of the record
     * @param typeSystem // Name of the type system to use e.g. Generic
     * @param language // Language name e.g. English
     * @param authority // Authority name e.g. OALD
     * @param records // The record roots, or null for an empty list.
     */
    private RecordSheet(NameSequence<AuthedName> handles, AuthedName field, RecordRoot mainRoot, String recordName, LangedName typeSystem, String language, String authority, ArrayList<RecordRoot> records) {
        this.handles = handles;
        this.field = field;
        this.mainRoot = mainRoot;
        this.name = recordName;
        setTypeSystemName(typeSystem);
        // A null list is replaced by an empty one, so roots is never null after construction.
        if (records != null) {
            roots = records;
        } else {
            roots = new ArrayList<>();
        }
        this.language = language;
        this.authority = authority;
        this.noTypeCheck = false;
    }

    /**
     * Changing the name clears the cached TypeSystem so that getTypeSystem resolves it again. The
     * method is final because the constructor calls it.
     */
    public final void setTypeSystemName(LangedName ts) {
        this.ts = ts;
        typeSystem = null;
    }

    public LangedName getTypeSystemName() {
        return ts;
    }

    public TypeSystem getTypeSystem(Session sess) throws ConciseException {
        // The type system is resolved lazily and cached. With no name set, the result is null.
        if (typeSystem == null && ts != null) {
            typeSystem = sess.getTypeSystem(ts);
        }
        return typeSystem;
    }

    /**
     * Getter for property name.
     *
     * @return Value of property name.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for property name.
     *
     * @param name New value of property name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void rename(Session sess, String newName) {
        setName(newName);

        sess.getNameId(newName);
        this.mainRoot.setEntryData(new ExternalName(newName));
    }

    public String getAuthority() {
        return authority;
    }

    public String getLanguage() {
        return language;
    }

    public void setAuthority(String an) {
        authority = an;
    }

    public void setLanguage(String ln) {
        language = ln;
    }

    // Setter/getter for property handles.
    public void setHandles(Session sess, NameSequence<SingleName> newHandles) {
        NameSequence<AuthedName> h = new NameSequence<>();
        for (SingleName n : newHandles) {
            // Handles are stored as AuthedName. A LangedAuthedName keeps its authority but loses
            // its language. A name without an authority takes the session's current authority.
            if (n instanceof LangedAuthedName) {
                h.addName(new AuthedName(n.getName(), ((LangedAuthedName) n).getAuthority()));
            } else if (!(n instanceof AuthedName)) {
                h.addName(new AuthedName(n.getName(), sess.getCurrentAuthName()));
            } else {
                h.addName((AuthedName) n);
            }
        }

        this.handles = h;
    }

    public void setHandles(NameSequence<AuthedName> newHandles) {
        this.handles = newHandles;
    }

    public NameSequence<LangedAuthedName> getHandles() {
        // A new sequence is built on every call. Each name gets the sheet's language, and the
        // sheet's authority when the name has none. The result is null when no handles are set.
        if (handles != null) {
            NameSequence<LangedAuthedName> ns = new NameSequence<>();
            for (AuthedName an : handles) {
                String auth;
                if (an.getAuthority() != null) {
                    auth = an.getAuthority();
                } else {
                    auth = authority;
                }
                ns.addName(new LangedAuthedName(an.getName(), language, auth));
            }
            return ns;
        } else {
            return null;
        }
    }

    // Setter/getter for property field.
    public void setField(Session sess, SingleName newNameField) {
        if (newNameField instanceof LangedAuthedName) {
            this.field = new AuthedName(newNameField.getName(), ((LangedAuthedName) newNameField).getAuthority());
        } else if (!(newNameField instanceof AuthedName)) {
            this.field = new AuthedName(newNameField.getName(), sess.getCurrentAuthName());
        } else {
            this.field = (AuthedName) newNameField;
        }
    }

    // Setter/getter for property field.
    public void setField(AuthedName nf) {
        this.field = nf;
    }

    public LangedAuthedName getField() {
        if (field != null) {
            String auth;
            // The field falls back to the sheet's authority and language in the same way as
            // getHandles.
            if (field.getAuthority() != null) {
                auth = field.getAuthority();
            } else {
                auth = authority;
            }
            return new LangedAuthedName(field.getName(), language, auth);
        } else {
            return null;
        }
    }

    // Getter/setter for property mainRoot.
    public RecordRoot getMainRoot() {
        return mainRoot;
    }

    public void setMainRoot(RecordRoot mainRoot) {
        this.mainRoot = mainRoot;
    }

    // .........................................................
    public boolean isNoTypeCheck() {
        return noTypeCheck;
    }

    public void setNoTypeCheck(boolean noTypeCheck) {
        this.noTypeCheck = noTypeCheck;
    }


    // Try to get an id of the root if an id or an id name exists.
    public Integer getRootId(Session sess) {
        // Resolution order is the entry id, then the id of an ExternalName, then the id of any
        // other external data. The result is null when there is no main root or neither id source
        // is present.
        if (getMainRoot() != null) {
            if (getMainRoot().getEntryId() != null) {
                return getMainRoot().getEntryId();
            } else if (getMainRoot().getEntryData() != null) {
                // The record root has no id only an IdName or external data
                External e = getMainRoot().getEntryData();
                if (e instanceof ExternalName) {
                    return sess.getNameId(e.toString());
                } else {
                    // The entry is not a String nor an IdName
                    return sess.getExternalId(e);
                }
            }
        }
        return null;
    }

    /**
     * Try to create a sem which links the record to the SM.
     */
    public SimpleSem getRootSem(Session sess) {
        Integer rootId = getRootId(sess);

        // The sem links the last handle through the field to the root id. It is returned only when
        // all three are available.
        if (handles != null && !handles.isEmpty() && field != null && rootId != null) { // There is a semantic chain
            return new SimpleSem(handles.last().getNameId(sess), field.getNameId(sess), rootId);
        } else { // There is no semantic connection for the root (or no root)
            return null;
        }
    }

    // Getter for roots; roots are added with addRecordRoot.
    public ArrayList<RecordRoot> getRecordRoots() {
        return roots;
    }

    public RecordRoot addRecordRoot(RecordRoot rr) {
        roots.add(rr);
        // The first root added becomes the main root unless one is already set.
        if (mainRoot == null) {
            mainRoot = rr;
        }
        return rr;
    }

    // -----------------------------------------------------------------------------
    /*
     * Reads and parses a record sheet file.
     */
    public static RecordSheet read(Session sess, String pathedFileName) throws ParseException, IOException {
        File f = new File(pathedFileName);
        // The file is read as UTF-8 lines and rejoined with "\n" before parsing. A file that
        // cannot be read raises an IOException instead.
        if (f.canRead()) {
            String arr[] = MyUtils.readFile(pathedFileName, "UTF8");
            StringBuilder sheet = new StringBuilder();
            for (String s : arr) {
                sheet.append(s).append("\n");
            }
            return RecordSheet.parseRecordSheet(sess, sheet.toString());
        } else {
            throw new IOException("Can't read the file:" + pathedFileName);
        }
    }

    /*
     * Parses a record sheet. The first ::-specification line gives the target, language, type system and authority;
     * the other non-comment lines are the records.
     */
    public static RecordSheet parseRecordSheet(Session sess, String recordSpec) throws ParseException {
        StringBuilder buf = new StringBuilder();
        StringTokenizer tok = new StringTokenizer(recordSpec, "\n");    // Input records.
        // Name fields.
        NameSequence<AuthedName> handles = new NameSequence<>();
        AuthedName field = null;
        String entry = null;
        // Entry point of the first or main root.
        String mainRootLabel = null;
        String language = null;
        String authority = null;
        LangedName ts = null;
        // Start parsing.
        while (tok.hasMoreTokens()) {
            String s = tok.nextToken();
            String s2 = MyUtils.removeChars(s, 0, " ");
            // A comment line is one whose first character, after removeChars, is '!'. Comment
            // lines are never added to the record text.
            boolean commentLine = (!(s2.isEmpty()) && (s2.charAt(0) == '!'));
            if (commentLine || s.contains("::")) {
                // One time read of specification when mainRootLabel is null.
                if (mainRootLabel == null && !commentLine && s.contains("::")) {
                    // Only the first "::" line is parsed. Once mainRootLabel is set, later "::"
                    // lines are dropped without being parsed or kept as record lines. The split is
                    // at the first "::": the target is on the left and the spec on the right.
                    int ind = s.indexOf("::");
                    String spec = MyUtils.removeChars(s.substring(ind + 2), 2, " ");
                    String target = MyUtils.removeChars(s.substring(0, ind), 2, " ");
                    // Parse specification.
                    if (!target.isEmpty() && !spec.isEmpty()) {
                        // Parse spec.
                        StringTokenizer tok2 = new StringTokenizer(spec, ",");
                        // The spec needs at least "language, type system". A third comma token is
                        // the authority, and any further tokens are ignored. With fewer than two
                        // tokens the sheet is rejected.
                        if (tok2.countTokens() >= 2) {
                            language = MyUtils.removeChars(tok2.nextToken(), 2, " ");   // Language part.
                            ts = LangedName.parse(MyUtils.removeChars(tok2.nextToken(), 2, " ")); // Type system name part.
                            if (tok2.hasMoreTokens()) { // Authority name specified
                                authority = MyUtils.removeChars(tok2.nextToken(), 2, " ");  // Authority part.
                            }
                            // Parse target.
                            tok2 = new StringTokenizer(target, ".");
                            // The target is split on '.'. Every part except the last becomes a
                            // handle, and the last part is the field, optionally written as
                            // "field=entry". For example, "person.name.first=Joe :: English,
                            // Generic, OALD" gives handles [person, name], field first and main
                            // root label Joe. A target made only of dots yields no tokens and is
                            // rejected.
                            if (tok2.hasMoreTokens()) {
                                while (tok2.hasMoreTokens()) {
                                    String t = MyUtils.removeChars(tok2.nextToken(), 2, " ");
                                    if (tok2.hasMoreTokens()) {
                                        handles.addName(AuthedName.parse(t));
                                    } else {
                                        // Look for main label of the entry field.
                                        ind = t.indexOf("=");
                                        if (ind != -1) { // Has entry point.
                                            field = AuthedName.parse(MyUtils.removeChars(t.substring(0, ind), 2, " "));
                                            entry = MyUtils.removeChars(t.substring(ind + 1), 2, " ");
                                            mainRootLabel = entry;
                                        } else {
                                            field = AuthedName.parse(t);
                                            // Without "=entry", the main root label defaults to
                                            // the field name. getSpec relies on this by omitting
                                            // "=entry" when the two are equal.
                                            mainRootLabel = field.getName();
                                        }
                                    }
                                }
                            } else {
                                throw new ParseException("Invalid record sheet specification found:" + s, 0);
                            }
                        } else {
                            throw new ParseException("Language or type system is missing in the record sheet specification:" + s, 0);
                        }
                    } else {
                        throw new ParseException("Invalid record sheet specification:" + s, 0);
                    }
                }
            } else {
                // Every line that is not a comment and contains no "::" is record text, whatever
                // its position relative to the specification line.
                buf.append(s).append("\n");
            }
        }
        // Try to read records.
        if (mainRootLabel != null) {
            // Wrapping the collected record lines in a fabricated "main(?)>" header and a closing
            // "<" lets RecordUnit.parse read the whole sheet as one unit. Each of its children
            // then becomes a separate RecordRoot below.
            buf.insert(0, "main(?)>\n"); // Put fabricated header for RecordUnit.parse to read from.
            buf.append("<");            // Add closing bracket for the record spec.
            RecordUnit wholeRecord = RecordUnit.parse(sess, buf.toString()); // Convert record sheet to a Record.
            RecordRoot mainRoot = null;
            ArrayList<RecordRoot> roots = new ArrayList<>();
            // Change record unit list to record root list.
            for (RecordUnit ru : wholeRecord.getChildren()) {
                RecordRoot rr = new RecordRoot(sess, ru.getFieldName(), ru.getTypeSystemId(), ru.getTypeName());
                rr.setChildren(ru.getChildren());
                // Roots are matched by the string form of their field name. If several roots
                // match, the last one wins.
                if (ru.getFieldName().toString().equals(mainRootLabel)) { // This root is the main root of the record sheet
                    mainRoot = rr;
                }
                roots.add(rr);  // Populate the ArrayList
            }
            // A sheet whose specification names a root that is not among the parsed records is
            // rejected, so a parsed sheet always has a main root.
            if (mainRoot == null) { // Cannot find the main root
                throw new ParseException("Name mismatch in the record sheet specification, missing record:'" + mainRootLabel + "'", 0);
            }
            // Complete the record sheet.
            return new RecordSheet(handles, field, mainRoot, mainRootLabel, ts, language, authority, roots);
        } else {
            throw new ParseException("Record specification is missing", 0);
        }
    }

    /*
     * Get all the free variables referenced in a record sheet.
     */
    public static TreeSet<String> getAllFreeVariables(RecordSheet rs) {
        TreeSet<String> vars = new TreeSet<>();
        for (Iterator it = rs.getRecordRoots().iterator(); it.hasNext();) {
            RecordUnit rr = (RecordUnit) ((RecordRoot) it.next());
            vars.addAll(RecordUnit.getAlFreeVariables(rr));
        }
        return vars;
    }

    // -----------------------------------------------------------------------------
    public static void add(Session sess, RecordSheet rs, Integer handleId, Integer fieldId) throws ConciseException {
        // The sheet's authority and language replace the session's only when the sheet sets them.
        // Only those replaced values are restored in finally.
        Integer oldAuthId = null;       // The current authority of the session
        Integer oldLangId = null;       // The current language of the session
        if (rs.getAuthority() != null) {
            oldAuthId = sess.setCurrentAuth(rs.getAuthority());
        }

        if (rs.getLanguage() != null) {
            oldLangId = sess.setCurrentLang(rs.getLanguage(), 120);
        }


        try {
            int typeSystemId = rs.getTypeSystemName().getNameId(sess, 12);
            // With no handle id given, the handle chain is resolved from the sheet's handles. If
            // the sheet has no handles, handleId stays null and the no-root-sem checks below
            // apply.
            if (handleId == null) {
                // Try to create or find a handle if the record has a name sequence as the target.
                if (rs.getHandles() != null && !rs.getHandles().isEmpty()) {
                    // Add the root handle of the sequence if missing.
                    LangedAuthedName root = rs.getHandles().getName(0);
                    handleId = root.getNameId(sess);
                    // The first handle must already exist, either as a handle or as an entry. It
                    // is never created here.
                    if (sess.containsHandle(handleId) || sess.containsEntry(handleId)) {
                        // The root handle is present (as an entry in a sem may be present or referenced as a subject
                        // in a sem.
                    } else {
                        throw new RecordException("The target handle '" + rs.handles.getName(0) + "' for the record \"" + rs.getName() + "\" was not found in the SM!");
                    }
                    // --------------------------------------------------------------------------------------------
                    for (int i = 1; i < rs.getHandles().size(); i++) {
                        // Each later handle name walks one sem down from the current handle. A
                        // missing link is created with a fresh object id, so the chain always ends
                        // at an id. For example, person.name looks up or creates sem (person,
                        // name) and continues from its entry.
                        int fieldNameId = rs.getHandles().getName(i).getNameId(sess);
                        SimpleSem sem = sess.getSem(handleId, fieldNameId);
                        if (sem == null) {
                            sem = sess.addSem(handleId, fieldNameId, sess.getNextFreeObjectId());
                        }
                        handleId = sem.getEntry();
                    }
                }
            } else {
                // A caller-supplied handle id is only checked for existence. The sheet's handles
                // are ignored in that case.
                if (sess.containsHandle(handleId) || sess.containsEntry(handleId)) {
                    // The target handle is present as a sujet in a sem or is a referred entry in a sem (or both)
                } else {
                    throw new RecordException("The target handle #" + handleId + " for the record \"" + rs.getName() + "\" was not found in the SM!");
                }
            }

            // Find the field Id.
            if (fieldId == null) {
                // An explicit fieldId takes precedence over the sheet's field.
                if (rs.getField() != null && !rs.getField().isEmpty()) {
                    fieldId = rs.getField().getNameId(sess);
                }
            }

            String entryString = rs.getMainRoot().getEntryString();
            // A root sem is built only when both handle and field ids are known. Otherwise the
            // main root must stand alone, and the checks below enforce that.
            SimpleSem rootSem = null;
            // Check and create rootSem
            if (handleId != null && fieldId != null) {
                // Only root with id exists, thus we create the sem.
                rootSem = new SimpleSem(handleId, fieldId, 0);
            } else {
                /* No root sem will be created, no name sequence for the location of
                 * the root of the record, only a possible entry string. Possible root entry id
                 * will be ignored.
                 */
                // Has only entry data !!
                if (rs.getMainRoot().getEntryData() != null) {
                    // Without a root sem, the main root needs character-sequence entry data that
                    // is non-empty and already a known name, and it needs at least one child. Each
                    // of these failures raises a RecordException.
                    if (rs.getMainRoot().getEntryData() instanceof ExternalCharSequence) {
                        if (entryString.isEmpty() || !sess.containsName(entryString)) {
                            // throw exception, the root's entry data is not correct
                            throw new RecordException("Adding the record \"" + rs.getName() + "\" without a root sem requires a valid root entry name!");
                        } // go ahead
                        if (!rs.getMainRoot().hasChildren()) {
                            // throw exception, this root has no children !!
                            throw new RecordException("Adding the record \"" + rs.getName() + "\" without a root sem is not possible without children!");
                        } // go ahead
                    } else {
                        // throw exception, the root's entry data is not a name!!!
                        throw new RecordException("Adding the record \"" + rs.getName() + "\" without a root sem requires a name as the root entry!");
                    }
                } else {
                    // throw exception, the root has no entry data
                    throw new RecordException("Adding the record \"" + rs.getName() + "\" without a root sem requires a root entry!");
                }
            }

            // Populate the sem list, add nodes and link them.!!!
            TreeMap<String, Integer> nodeName_nodeIdTable = new TreeMap<>();
            // All roots share one name-to-id table. Only the main root, matched by identity,
            // receives the root sem; the other roots get null.
            for (RecordRoot rr : rs.getRecordRoots()) {
                if (rr == rs.getMainRoot()) {
                    RecordRoot.add(sess, rr, rootSem, typeSystemId, nodeName_nodeIdTable, rs.isNoTypeCheck());
                } else {
                    // The root is not the main root => passing null for rootSem!
                    RecordRoot.add(sess, rr, null, typeSystemId, nodeName_nodeIdTable, rs.isNoTypeCheck());
                }
            }
        } finally {
            if (oldAuthId != null) {
                sess.setCurrentAuthId(oldAuthId);
            }

            if (oldLangId != null) {
                sess.setCurrentLangId(oldLangId);
            }
        }
    }

    public static RecordSheet get(Session sess, int rootId, int omitNodes[], String typeSystemName, int languageId, int authorityId) throws ConciseException {
        // Language and authority are switched to the requested ids for the whole fetch and
        // restored in finally, even when an exception is thrown.
        int oldLangId = sess.setCurrentLangId(languageId);
        int oldAuthId = sess.setCurrentAuthId(authorityId);
        try {
            sess.getAuthId(typeSystemName, 120);
            if (sess.containsHandle(rootId)) {
                // Create all roots.
                TreeSet<Integer> rootIds = sess.findMultiTargets(rootId, omitNodes, true, true, true);
                // The start id is added in case findMultiTargets does not return it. The sheet's
                // main root is looked up by this id below.
                rootIds.add(rootId);
                HashMap<Integer, RecordRoot> roots = new HashMap<>();
                for (int id : rootIds) {
                    Integer rootType = sess.getTypeId(id);
                    // A root with no type falls back to type id 151, the same fallback used for
                    // child units below.
                    if (rootType != null) {
                        roots.put(id, new RecordRoot(sess, id, rootType));
                    } else {    // Root has no type try to use a default type
                        roots.put(id, new RecordRoot(sess, id, Integer.valueOf(151)));
                    }
                }

                // Iterate through the structure.
                ArrayDeque<RecordUnit> toProcess = new ArrayDeque<>();
                // Omitted nodes are marked as processed in advance. They still appear as child
                // units, but their own children are never fetched.
                TreeSet<Integer> processed = new TreeSet<>();
                // Set processed when omit nodes are specified.
                if (omitNodes != null) {
                    for (int i : omitNodes) {
                        processed.add(i);
                    }
                }

                RecordUnit current = roots.get(rootId); // Start.
                // This is a depth-first walk. push and poll both work at the head of the
                // ArrayDeque, so the most recently found child is expanded next.
                while (true) {
                    int handle = current.getEntryId();
                    // If the handle is entry point.
                    if (roots.containsKey(handle)) { // Change current only when the handle is a root.
                        current = roots.get(handle);
                        handle = current.getEntryId();
                    }
                    // Each handle is expanded at most once. This stops shared entries and cycles
                    // from being expanded again and ending in an endless loop.
                    if (!processed.contains(handle)) { // Is this handle processed previously.
                        // Iterate through the sems for this handle.
                        for (SimpleSem s : sess.getChildrenExcludingType(handle)) {
                            // Sems whose field is 1 are never turned into child units.
                            if (s.getField() != 1) { // Skip sems with field 1.
                                // Add child.
                                Integer typeId = sess.getTypeId(s.getEntry());
                                RecordUnit ru;
                                if (typeId != null) {
                                    ru = new RecordUnit(sess, s.getField(), s.getEntry(), typeId);
                                } else {    // Use Basic entry point type instead
                                    ru = new RecordUnit(sess, s.getField(), s.getEntry(), 151);
                                }
                                current.add(ru);
                                // Add to toProcess.
                                toProcess.push(ru);
                            }
                        }
                        processed.add(handle);
                        current = null; // Idle
                    }
                    if (toProcess.isEmpty()) { // No more
                        break; // Exit.
                    }
                    current = toProcess.poll();
                }

                // Fill Sheet.
                RecordSheet rs = new RecordSheet(sess.getString(rootId), typeSystemName, sess.getName(languageId, 120),
                        sess.getName(authorityId, 120));
                // -------------------------------------------------------------------------------------
                rs.addRecordRoot(roots.remove(rootId));
                // -------------------------------------------------------------------------------------
                for (RecordRoot rr : new TreeSet<>(roots.values())) {
                    // The start root was added first, so addRecordRoot made it the main root. The
                    // remaining roots follow in the TreeSet's ordering. This ordering needs
                    // RecordRoot to be comparable, and roots that compare equal collapse into one.
                    rs.addRecordRoot(rr);
                }
                return rs;
            } else if (sess.containsEntry(rootId)) { // Handle refers to a single entry and a sem.
                RecordSheet rs = new RecordSheet(sess.getString(rootId), typeSystemName, sess.getName(languageId, 120),
                        sess.getName(authorityId, 120));
                // -------------------------------------------------------------------------------------
                rs.addRecordRoot(new RecordRoot(sess, rootId, sess.getTypeId(rootId)));
                // -------------------------------------------------------------------------------------
                return rs;
            } else {
                throw new RecordException("Invalid record root handle #" + rootId + " found while fetching a record.");
            }
        } finally {
            sess.setCurrentLangId(oldLangId);
            sess.setCurrentAuthId(oldAuthId);
        }

    }

    // -----------------------------------------------------------------------------
    public void write(String pathedFileName, Session sess) throws IOException {
        // The output is the specification line followed by the roots. A newline is written between
        // roots but not after the last one.
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(pathedFileName), "UTF8");
        try {
            osw.write(getSpec() + "\n");
            int rn = getRecordRoots().size();
            for (int i = 0; i < rn; i++) {
                getRecordRoots().get(i).write(osw);
                if (i < rn - 1) {
                    osw.append("\n");   // Separate roots.
                }
            }
            osw.flush();
        } finally {
            osw.close();
        }
    }

    // -----------------------------------------------------------------------------
    public void findTypes(Session sess) throws ConciseException {
        if (roots != null) {
            TypeSystem ts = sess.getTypeSystem(this.ts);
            for (Iterator it = roots.iterator(); it.hasNext();) {
                RecordUnit rr = (RecordUnit) ((RecordRoot) it.next());
                RecordUnit.findTypes(ts, rr);
            }
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(getSpec());
        for (Iterator it = roots.iterator(); it.hasNext();) {
            RecordUnit rr = (RecordUnit) ((RecordRoot) it.next());
            s.append("\n").append(rr.toString());
        }
        return s.toString();
    }

    // -----------------------------------------------------------------------------
    public String toString(Session sess) {
        StringBuilder s = new StringBuilder();
        s.append(getSpec());
        for (Iterator it = roots.iterator(); it.hasNext();) {
            RecordUnit rr = (RecordUnit) ((RecordRoot) it.next());
            s.append("\n").append(rr);
        }
        return s.toString();
    }

    // -----------------------------------------------------------------------------
    private String getSpec() {
        // The target is written as just the entry, as the field alone, or as
        // "h1.h2.field[=entry]". It is followed by "::language, type system[, authority]", which
        // mirrors the layout that parseRecordSheet reads.
        String s = "";
        // Get main root.
        String entry = null;
        if (getMainRoot() != null) {
            entry = getMainRoot().getName();
        }
        // Get target specification for the top block.
        if (field == null && entry != null) {
            s += entry;
        } else {
            if (field != null && (handles == null || handles.isEmpty())) {
                s += field;
            } else {
                if (field != null && (handles != null && !handles.isEmpty())) {
                    // Name sequence
                    for (Iterator<AuthedName> it = handles.iterator(); it.hasNext();) {
                        s += it.next();
                        if (it.hasNext()) {
                            s += ".";
                        }
                    }
                    s += "." + field;
                    // "=entry" is written only when it differs from the field name, because
                    // parsing defaults the label to the field name.
                    if (entry != null && !field.getName().equals(entry)) {
                        s += "=" + entry;
                    }
                }
            }
        }
        s += "::" + language + ", " + ts;
        if (authority != null) {
            s += ", " + authority;
        }
        return s;
    }

    // *****************************************************************
    public void check(Session sess) throws ConciseException {
        TypeSystem ts = sess.getTypeSystem(this.ts);
        for (Iterator it = roots.iterator(); it.hasNext();) {
            RecordUnit root = (RecordUnit) ((RecordRoot) it.next());
            RecordUnit.check(sess, root, ts);
        }
    }

}
