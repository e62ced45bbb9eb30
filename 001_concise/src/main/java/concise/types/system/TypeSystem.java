/*
 * Holds a named type system: its type definitions, usage targets, literal variables, imports and
 * comment blocks, and moves it between text or record files, this in-memory form and a Session
 * store. Definitions are kept both in an ordered list and in a name table, which lookups search
 * before falling back to the imports. readTypeSystem and getTypeSystem build instances, toString
 * and export write them as a type sheet, and the static add writes one into the session after
 * checkConsistency passes. getAllTypeDefPathedNames and its helpers share the inUnion set, so each
 * top-level call resets it before the recursion fills it.
 */
package concise.types.system;

import concise.core.ConciseException;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntryCollection;
import concise.types.entries.impl.TypeEntryAtomic;
import concise.types.entries.impl.TypeEntryNothing;
import concise.types.usage.LitVar;
import concise.types.usage.LitVars;
import concise.types.usage.TargetLabels;
import concise.types.usage.Usage;
import concise.types.usage.UsageTarget;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import tools.MyUtils;

public class TypeSystem {

    /**
     * Session id of the system root; the long constructor derives it from the authority and
     * language names, and rename recomputes it.
     */
    private int typeSystemRootId;
    private String name;
    private String language;
    private String authority;
    private TypeSystemImports imports;
    private ArrayList<UsageTarget> usageTargets;
    private LitVars litVars;
    private TypeDef startCategory;
    private ArrayList<TypeDef> typeDefs;
    private ArrayList<String> comments, targetComments, postComments;
    /**
     * Maps each definition name to its TypeDef; a later definition with the same name replaces the
     * map entry while the list keeps both.
     */
    private HashMap<String,TypeDef> nameDefTable;
    /**
     * Scratch set of names found inside unions during a pathed-name walk; it is rebuilt on each
     * top-level call and read after the walk ends.
     */
    private TreeSet<String> inUnion;
    /**
     * Cache built on the first call to getAllTypeDefNames and returned as is afterwards.
     */
    private TreeSet<String> typeDefNames;
    private TreeSet<String> typeDefPathedNames;

    public TypeSystem(Session sess, int typeSystemRootId,
                      TypeSystemImports imports) {
        // Delegates with null language and authority, so the authority defaults to the name; the
        // root id computed there is then replaced by the one given.
        this(sess,sess.getName(typeSystemRootId),null,null,imports,null,null,null,
             null,null,null,null);
        this.typeSystemRootId = typeSystemRootId;
    }

    public TypeSystem(Session sess, String name, String langName, String authName,
                      TypeSystemImports imports,
                      ArrayList<UsageTarget> usageTargets, LitVars litVars,
                      ArrayList<TypeDef> typeDefs, TypeDef startCategory,
                      ArrayList<String> comments, ArrayList<String> targetComments,
                      ArrayList<String> postComments) {
        this.name = name;
        // A missing language name is looked up from the session by fixed ids, and a missing
        // authority falls back to the system name.
        if (langName == null) {
            langName = sess.getName(120,120);
        }
        this.language = langName;
        if (authName == null) {
            authName = name;
        }
        this.authority = authName;
        typeSystemRootId = sess.getNameId(authName,sess.getLangId(langName,120),12);
        this.imports = imports != null ? imports : new TypeSystemImports();
        this.usageTargets = usageTargets != null ? usageTargets : new ArrayList<>();
        this.litVars = (litVars != null ? litVars : new LitVars());
        nameDefTable = new HashMap<>();
        this.typeDefs = new ArrayList<>();
        // Definitions go through addTypeDef rather than straight into the list, so invalid ones
        // are dropped and atomic entries are expanded into their own definitions.
        if (typeDefs != null) {
            for (TypeDef td : typeDefs) {
                addTypeDef(td);
            }
        }
        this.startCategory = startCategory;
        this.comments = comments != null ? comments : new ArrayList<>();
        this.targetComments = targetComments != null ? targetComments : new ArrayList<>();
        this.postComments = postComments != null ? postComments : new ArrayList<>();
    }

    public int getRootId() {
        return typeSystemRootId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Sets the authority to the new name as well and recomputes the root id from it, keeping the
     * current language.
     */
    public void rename(Session sess, String name) {
        this.name = name;
        authority = name;
        typeSystemRootId = sess.getNameId(name,sess.getLangId(language,120),12);
    }

    public TypeSystemImports getImports() {
        return imports;
    }

    public void addUsageTarget(UsageTarget t) {
        usageTargets.add(t);
    }

    public ArrayList<UsageTarget> getTargets(String label) {
        return getTargets(new TargetLabels(label));
    }

    /**
     * Returns the first target whose target string equals the sequence exactly, or null when none
     * does.
     */
    public UsageTarget getTarget(String sequence) {
        for (UsageTarget ut : usageTargets) {
            if (ut.getTargetString().equals(sequence)) {
                return ut;
            }
        }
        return null;
    }

    /**
     * A target is added once for every requested label it carries, so a target matching two labels
     * appears twice in the result.
     */
    public ArrayList<UsageTarget> getTargets(TargetLabels labels) {
        ArrayList<UsageTarget> uts = new ArrayList<>();
        for (UsageTarget ut : usageTargets) {
            for (String label : labels) {
                if (ut.getLabels().contains(label)) {
                    uts.add(ut);
                }
            }
        }
        return uts;
    }

    public TargetLabels getAllTargetLabels() {
        TargetLabels tls = new TargetLabels();
        for (UsageTarget ut : usageTargets) {
            tls.addAll(ut.getLabels());
        }
        return tls;
    }
    
    public ArrayList<UsageTarget> getAllTargets() {
        return usageTargets;
    }

    public void addLitVar(LitVar lv) {
        litVars.add(lv);
    }

    public int getLitVarNum() {
        return litVars.size();
    }

    public LitVars getLitVars() {
        return litVars;
    }

    public TreeSet<String> getAllTypeDefNames() {
        if (typeDefNames == null) {
            typeDefNames = new TreeSet<>();
            for (TypeDef td : getAllTypeDefs()) {
                typeDefNames.add(td.getName());
            }    
        }
        return typeDefNames;
    }

    /**
     * Built once and cached. Example: union A uniting B and C, plus a plain D, gives {A.B, A.C,
     * D}; B and C are left out because they sit in a union.
     */
    public TreeSet<String> getAllTypeDefPathedNames() throws TypeException {
        if (typeDefPathedNames == null) {
            typeDefPathedNames = new TreeSet<>();
            inUnion = new TreeSet<>();
            // The first-level walk returns only dotted paths of unions; the loop runs after the
            // whole walk has filled inUnion, so a union that is itself a member of another union
            // (say U inside A) loses its own "U.X" path and keeps only "A.U.X".
            for (String unionS : getAllTypeDefPathedNames(new ArrayList<>(
                                 getAllTypeDefs()),true)) {
                String unionName = unionS.substring(0,unionS.indexOf('.'));
                if (!inUnion.contains(unionName)) {
                    typeDefPathedNames.add(unionS);
                }
            }
            // Plain definitions are listed by bare name only when no union contains them; unions
            // were already covered by their dotted paths above.
            for (TypeDef td : typeDefs) {
                if (!td.isUnion() && !inUnion.contains(td.getName())) {
                    typeDefPathedNames.add(td.getName());
                }
            }    
        }
        return typeDefPathedNames;
    }

    static int c = 0;
    
    /**
     * An unknown name falls back to the full, cached set for the whole system.
     */
    public TreeSet<String> getTypeDefPathedNames(String typeDefName) throws TypeException {
        inUnion = new TreeSet<>();
        TypeDef td = getTypeDef(typeDefName);
        if (td != null) {
            return getTypeDefPathedNames(td, false);
        } else {
            return getAllTypeDefPathedNames();
        }    
    }
    
    private TreeSet<String> getAllTypeDefPathedNames(ArrayList<TypeDef> typeDefs, 
                                                     boolean firstLevel) 
                                                             throws TypeException {
        TreeSet<String> allTypeDefNames = new TreeSet<>();
        for (TypeDef td : typeDefs) {
            allTypeDefNames.addAll(getTypeDefPathedNames(td,firstLevel));
        }
        return allTypeDefNames;
    }
    
    /**
     * For a union each member's paths are prefixed with the union name, recursing through nested
     * unions; a plain definition yields its own name only below the first level, so at the top it
     * yields nothing.
     */
    private TreeSet<String> getTypeDefPathedNames(TypeDef td, boolean firstLevel) 
                                                          throws TypeException {
        TreeSet<String> typeDefPathedNames = new TreeSet<>();
        if (td.isUnion()) {
            // A top-level union is not recorded in inUnion, so its own paths survive the filter in
            // getAllTypeDefPathedNames; a nested one is recorded.
            if (!firstLevel) {
                inUnion.add(td.getName());
            }
            for (String stn : td.getUnitedTypes(this)) {
                inUnion.add(stn);
                for (String s : getTypeDefPathedNames(getTypeDef(stn),false)) {
                    typeDefPathedNames.add(td.getName() + "." + s);
                }
            }
        } else if (!firstLevel){
            typeDefPathedNames.add(td.getName());
        }
        return typeDefPathedNames;
    }
    
    /**
     * Final, so subclasses cannot change what the constructor runs; null or invalid definitions
     * are silently ignored.
     */
    public final void addTypeDef(TypeDef td) {
        if (td != null && td.isValid()) {
            typeDefs.add(td);
            nameDefTable.put(td.getName(),td);
            TypeEntryCollection coll = td.getEntry(163);
            // Add also all atomic types as independent TypeDefs.
            if (coll != null) {
                // The collection's first entry is taken as atomic; each of its names becomes a
                // definition holding a single nothing entry, under the same system name as its
                // parent.
                TypeEntryAtomic te = (TypeEntryAtomic) coll.getFirstEntry();
                for (String atomName : te.getAllNames()) {
                    TypeDef atom = new TypeDef(atomName,td.getSystemName());
                    atom.add(new TypeEntryNothing());
                    typeDefs.add(atom);
                    nameDefTable.put(atomName,atom);
                }
            }
        }
    }
    
    /**
     * Local definitions shadow imported ones with the same name; null when neither has it.
     */
    public TypeDef getTypeDef(String name) {
        TypeDef td = nameDefTable.get(name);
        if (td == null) {
            td = imports.getImportedDef(name);
        }
        return td;
    }
    
    public boolean hasTypeDef(String name) {
        if (!nameDefTable.containsKey(name)) {
            return imports.containsDef(name);
        } else {
            return true;
        }
    }
    
    /**
     * Returns the live list, including definitions generated from atomic entries, so changes to it
     * affect the system.
     */
    public ArrayList<TypeDef> getRegularTypeDefs() throws TypeException {
        return typeDefs;
    }
    
    /**
     * A fresh list with local definitions first and imported ones after, so callers may change it
     * freely.
     */
    public ArrayList<TypeDef> getAllTypeDefs() {
        ArrayList<TypeDef> a = new ArrayList<>(typeDefs);
        a.addAll(imports.getAllImportedDefs());
        return a;
    }
    
    public TypeDef getStartCategory() {
        return startCategory;
    }

    public boolean isStartCategory(TypeDef td) {
        return (startCategory != null && td.equals(startCategory));
    }
    
    public boolean isValid() {
        return (getName() != null) && !typeDefs.isEmpty();
    }

    public void addComment(String comment) {
        comments.add(comment);
    }

    public void setComments(String...comments) {
        // Copies the values into a new list so later addComment calls work on it; the ArrayList
        // overload below keeps the caller's own list instead.
        this.comments = new ArrayList<>(Arrays.asList(comments));
    }

    public void setComments(ArrayList<String> comments) {
        this.comments = comments;
    }

    public ArrayList<String> getComments() {
        return comments;
    }
    
    /**
     * Returns true when the file was written and false when its content already matched.
     */
    public boolean export(String pathedFilename, boolean sort) throws IOException {
        String out = toString(sort);
        boolean write = true;
        try {
            String[] old = MyUtils.readFile(pathedFilename);
            StringBuilder sb = new StringBuilder();
            // The exported header written below ("\n! ...\n\n") takes three lines, so only the
            // lines after it are compared. If the new text equals the old body, the file is
            // left untouched, and its timestamp is not refreshed for unchanged content.
            for (int i=3 ; i<old.length ; i++) {
                sb.append(old[i]);
                if (i < old.length-1) {
                    sb.append("\n");
                }
            }
            // Trailing whitespace is trimmed on both sides before comparing, so differences only
            // in trailing blank lines or spaces do not force a rewrite.
            write = !out.replaceAll("\\s+$","").equals(sb.toString().replaceAll("\\s+$",""));
        } catch (IOException ex) {
        }
        if (write) {
            MyUtils.writeFile(pathedFilename,"\n! Type system exported by Concise, "
                                             + MyUtils.nowFullDate() + ".\n\n" + out,false);
        }
        return write;
    }

    /**
     * Builds the sheet as a header "name(language,authority)::imports", then comments, targets,
     * target comments, literal variables, definitions and post comments; an invalid system gives
     * only a fixed message.
     */
    public String toString(boolean sort) {
        if (isValid()) {
            String s = getName();
            // The language part is left out for an empty language or English, and the authority
            // then too.
            if (language != null && !language.isEmpty() && !language.equals("English")) {
                s += "(" + language;
                if (authority != null && !authority.isEmpty()) {
                    s += "," + authority;
                }
                s += ")";
            }
            s += "::" + imports + "\n";

            for (String comm : comments) {
                // Comment lines are prefixed with "! " unless they already start with "!", so
                // every comment is emitted as a sheet comment line.
                if (!comm.startsWith("!")) {
                    s += "! ";
                }
                s += comm + "\n";
            }

            if (!usageTargets.isEmpty()) {
                s += "\n! ********* Targets **********\n:target>";
                for (UsageTarget target : getAllTargets()) {
                    // Each target is followed by a newline and eight spaces so the next one lines
                    // up under ":target>"; the substring then removes the last eight spaces,
                    // leaving a blank line after the block.
                    s += target + "\n        ";
                }
                s = s.substring(0,s.length()-8) + "\n";
            }
            
            for (String comm : targetComments) {
                if (!comm.startsWith("!")) {
                    s += "! ";
                }
                s += comm + "\n";
            }
           
            if (!litVars.isEmpty()) {
                s += "! ****** Literal Variables *******\n" + litVars.toString() + "\n";    
            }

            s += "\n! ***** Type Definitions *****\n";
            Iterator<TypeDef> it;
            if (sort) {
                // Sorting relies on TypeDef's natural ordering, and a TreeSet keeps only one of
                // any definitions that compare equal.
                it = new TreeSet<TypeDef>(typeDefs).iterator();
            } else {
                it = typeDefs.iterator();
            }
            while (it.hasNext()) {
                TypeDef td = it.next();
                s += td.toString();
                if (it.hasNext()) {
                    s+= "\n\n";
                }
            }
            
            for (String comm : postComments) {
                if (!comm.startsWith("!")) {
                    s += "! ";
                }
                s += comm + "\n";
            }
            
            return s;
        } else {
            return "Invalid Type System";
        }
    }
    
    @Override
    public String toString() {
        return toString(false);
    }
    
    public static TypeSystem readTypeSystem(String pathedFilename, Session sess) 
                                                             throws IOException,
                                                                    ConciseException {
        return readTypeSystem(new File(pathedFilename), sess);
    }

    public static TypeSystem readTypeSystem(File f, Session sess) throws IOException,
                                                                         ConciseException {
        String ext = MyUtils.getExtension(f);
        // A text sheet is rejoined with "\n" after each line and parsed directly into a
        // TypeSystem.
        if (ext.equals("cnt")) {
            String[] arr = MyUtils.readFile(f);
            StringBuilder systemData = new StringBuilder();
            for (String s : arr) {
                systemData.append(s).append("\n");
            }
            return TypeSheetParser.parseTypeSystem(systemData.toString(),sess);
        } else if (ext.equals("cnr")) {
            try {    
                // A record sheet is read and registered in the session with type checking turned
                // off, then the system is parsed back from the session by the root id looked up
                // for the sheet name.
                RecordSheet rs = sess.readRecordSheet(f.getPath());
                rs.setNoTypeCheck(true);
                sess.add(rs);
                return TypeSystemRecordParser.parseTypeSystemRecord(sess, 
                                                        sess.getNameId(rs.getName(),
                                                                       120,
                                                                       13),
                                                        rs.getLanguage(),
                                                        rs.getAuthority());
            } catch (ParseException ex) {
                // Parse failures are wrapped with the file path so callers only handle
                // ConciseException.
                throw new ConciseException("Parsing of the record sheet '" + f.getPath() + 
                                           "' failed: " + ex.getMessage());
            }
        } else {
            // Any extension other than the two above is rejected.
            throw new ConciseException("Invalid type sheet extension in '" + f.getPath() + "'");
        }
    }
    
    /**
     * Checks every local definition, collecting failures rather than stopping at the first, so one
     * exception reports them all; on success it returns the imported definitions no local one
     * uses, each as "system.name".
     */
    public TreeSet<String> checkConsistency() throws TypeException {
        String errors = "";
        int errnum = 0;
        TreeSet<String> used = new TreeSet<>();
        for (TypeDef td : getRegularTypeDefs()) {
            try {
                // A name counts as used if it appears in a definition's consistency result or
                // among its needed definitions.
                used.addAll(td.checkConsistency(this));
                for (TypeDef ntd : td.getNeededTypeDefs(this)) {
                    used.add(ntd.getName());
                }
            } catch (TypeException ex) {
                errnum++;
                // Errors are numbered in order of occurrence, giving text such as "\n
                // (1):message", "\n (2):message".
                errors += "\n (" + errnum + "):" + ex.getMessage();
            }
        }
        
        // Report also unused imports (if any):
        TreeSet<String> unusedImports = new TreeSet<>();
        TreeSet<String> usedImports = new TreeSet<>();
        // Imports are matched by bare name only, so an import is counted as used when any local
        // use has the same name.
        for (TypeDef def : getImports().getAllImportedDefs()) {
            if (!used.contains(def.getName())) {
                unusedImports.add(def.getSystemName() + "." + def.getName());
            } else {
                usedImports.add(def.getSystemName() + "." + def.getName());
            }
        }
        if (!errors.isEmpty()) {
            String s = "Consistency check of the type system '" + name + "' failed: " + 
                       "(" + errnum + " errors, " + unusedImports.size() + " unused imports)\n" + 
                       "Missing categories:" + errors;
            if (unusedImports.size() > 0) {
                s += "\nUnused imports:";
                Iterator<String> it = unusedImports.iterator();
                while (it.hasNext()) {
                    s += "'" + it.next() + "'";
                    if (it.hasNext()) {
                        s += ", ";
                    }

                }
                s += ".";
                if (usedImports.size() > 0) { 
                    s += ".\nUsed imports:";
                    Iterator<String> it1 = usedImports.iterator();
                    while (it1.hasNext()) {
                        s += "'" + it1.next() + "'";
                        if (it1.hasNext()) {
                            s += ", ";
                        }

                    }
                    s += ".";
                }
            }

            throw new TypeException(s);
        }
        return unusedImports;
    }

    /**
     * Writes a checked type system into the session; the consistency check runs first, so a
     * failing system throws before anything is stored.
     */
    public static void add(Session sess, TypeSystem ts, Integer indexRoot) throws ConciseException {
        String systemName = ts.getName();
        TreeSet<String> unusedImports = ts.checkConsistency();
        if (unusedImports.size() > 0) {
            String s = "Warning: " + unusedImports.size() + " unused imports " + 
                       "found in the type system '" + systemName + "', namely:";
            Iterator<String> it = unusedImports.iterator();
            while (it.hasNext()) {
                s += "'" + it.next() + "'";
                if (it.hasNext()) {
                    s += ", ";
                }
            }
            System.err.println(s);
        }
        int systemRoot = ts.getRootId();
        // All writes below are made under the system root as current authority, and the finally
        // block restores the previous authority even when a step throws.
        int authId = sess.setCurrentAuthId(systemRoot);
        try {
            ts.getImports().add(sess, systemRoot);

            // Enable a hierarchy of TypeDef entries.
            Integer defsRoot = sess.addTypedSemNoCheck(systemRoot,21,
                                                                  21);
           
            // First add stubs/labels for all definitions:
            for (TypeDef td : ts.getRegularTypeDefs()) {
                if (sess.getSem(defsRoot, td.getName()) == null) {
                    Sem s = sess.addSem(new SemTemplate(defsRoot,td.getName(),td.getName()));
                    if (td.isType()) {
                        // The checked type setter is used unless the new entry's id equals the
                        // type id itself, in which case the unchecked setter is used.
                        if (s.getEntry() != 46) {
                            sess.setType(s.getEntry(),46);
                        } else {
                            sess.setTypeNoCheck(s.getEntry(),46);
                        }
                    } else if (td.isUnion()) {
                        sess.setType(s.getEntry(),50);
                    }
                    // The start category is recorded as an extra sem under the system root,
                    // pointing at its name.
                    if (ts.isStartCategory(td)) {
                        sess.addSem(new SemTemplate(systemRoot,239,td.getName()));
                    }
                }
            }
            
            // Create all definitions:
            for (TypeDef td : ts.getRegularTypeDefs()) {
                 // TypeDef can be extended, take additional entries from another TypeDef:
                for (String extend : td.getExtendedDefs()) {
                    TypeDef extendedDef = null;
                    // Extended definitions are searched among local and imported ones; the first
                    // match wins, and its entries are copied into td itself before td is stored.
                    for (TypeDef def : ts.getAllTypeDefs()) {
                        if (def.getName().equals(extend) && 
                            (!td.getSystemName().equals(def.getSystemName()) || !td.equals(def))) {
                            extendedDef = def;
                            break;
                        }   
                    }
                    if (extendedDef == null) {
                        throw new TypeException("Wrong extended type definition '" + extend + 
                                                "' for the type def '" + td.getName() + 
                                                "' of the system '"+ ts.getName() + "'");
                    } else {
                        td.addEntries(extendedDef);
                    }
                }
                // Each stored definition is then linked under the definitions root by its own id.
                int defRoot = TypeDef.add(sess,td);
                sess.addSem(defsRoot,defRoot,defRoot);
            }

            // Targets are only stored when there are any, each under one shared usage root created
            // for this system.
            if (!ts.usageTargets.isEmpty()) {
                int usageRootId = sess.addTypedSem(71,ts.getRootId(),
                                                                  45);
                for (UsageTarget target : ts.getAllTargets()) {
                    target.add(sess,usageRootId);
                }
            }

            sess.setTypeNoCheck(systemRoot,48);

            ArrayList<Integer> indexRoots = new ArrayList<>();
            // The shared index root is created on first use with the next free object id; the
            // system is then linked under it and under the optional caller-supplied root.
            Integer tsind = sess.getEntry(64,49);
            if (tsind == null) {
                tsind = sess.addSem(64,49,
                                               sess.getNextFreeObjectId())
                                            .getEntry();
            }
            indexRoots.add(tsind);
            if (indexRoot != null) {
                indexRoots.add(indexRoot);
            }
            if (indexRoots.isEmpty()) {
                throw new TypeException("No index roots found for the type system '" + ts.getName() + "''");
            }
            for (int id : indexRoots) {
                sess.addSem(id,systemRoot,systemRoot);
            }
        } finally {
            sess.setCurrentAuthId(authId);
        }
    }

    public TreeSet<String> getSubTypes(String typeDefName) throws TypeException {
        if (hasTypeDef(typeDefName)) {
            TypeDef td = getTypeDef(typeDefName);
            // Sub-types are computed by the definition itself against this system, so imported
            // names are resolved too.
            return td.getSubTypes(this);
        } else {
            throw new TypeException("The type definition '" + typeDefName + 
                                    "' is not known in the type system '"+ name + "'");
        }    
    }
    
    /**
     * Scans only local definitions, skipping the name itself, and keeps those whose sub-types
     * contain it; each candidate's sub-types are recomputed, so the cost grows with the number of
     * definitions.
     */
    public TreeSet<String> getSuperTypes(String typeDefName) throws TypeException {      
        if (hasTypeDef(typeDefName)) {
            TreeSet<String> superTypes = new TreeSet<>();
            for (TypeDef td : typeDefs) {
                if (!td.getName().equals(typeDefName)) {
                    if (td.getSubTypes(this).contains(typeDefName)) {
                        superTypes.add(td.getName());
                    }
                }
            }
            return superTypes;
        } else {
            throw new TypeException("The type definition '" + typeDefName + 
                                    "' is not known in the type system '"+ name + "'");
        }   
    }
    
    /**
     * Throws for an unknown super-type name instead of returning false.
     */
    public boolean isSuperTypeOf(String typeDefName, String subTypeName) 
                                                            throws TypeException {
        return getSubTypes(typeDefName).contains(subTypeName);
    }

    /**
     * Rebuilds a type system from its stored form in the session, the reverse of add, with the
     * current authority switched to the system id and restored afterwards.
     */
    public static TypeSystem getTypeSystem(Session sess, int systemId) 
                                                            throws ConciseException {
        int authId = sess.setCurrentAuthId(systemId);
        String systemName = sess.getName(systemId);
        try {
            TypeSystemImports tsi = TypeSystemImports.get(sess, systemId);
            TypeSystem ts = new TypeSystem(sess,systemId,tsi);
            // Authority and language are set after construction, replacing the defaults the
            // constructor derived.
            ts.authority = sess.getName(systemId,120);
            ts.language = sess.getName(sess.getCurrentLangId(),120);
            Integer targetsRoot = sess.getEntry(71,systemId);
            ArrayList<UsageTarget> uts = null;
            if (targetsRoot != null) {
                uts = UsageTarget.getUsageTargets(sess, targetsRoot);
                for (UsageTarget ut : uts) {
                    ts.addUsageTarget(ut);
                }
            }

            Integer startCategoryId = sess.getEntry(systemId,239);
            TreeSet<Integer> procLV = new TreeSet<>();
            Integer defsRoot = sess.getEntry(systemId,21);
            // Only children whose authority is this system are turned into definitions, so stubs
            // owned by another authority are skipped.
            for (SimpleSem s : sess.getChildrenExcludingType(defsRoot)) {
                int defAuth = sess.findAuth(s.getField());
                if (defAuth == systemId) {
                    TypeDef td = TypeDef.get(sess,s.getEntry(),systemName);
                    if (startCategoryId != null && s.getEntry() == startCategoryId) {
                        ts.startCategory = td;
                    }    
                    if (uts != null) {
                        // Distribute usage to TypeDefs.
                        TargetLabels targetLabels = new TargetLabels();
                        // For each definition the targets are taken in order and a label seen in
                        // an earlier target is skipped. Example: T1 with {a: x} and T2 with {a: y,
                        // b: z} give the definition a: x and b: z.
                        for (UsageTarget ut : uts) {
                            TargetLabels labs = ut.getLabels();
                            for (String defname : ut.getUsages().keySet()) {
                                if (defname.equals(td.getName())) {
                                   Usage u = ut.getUsage(defname);
                                   for (String label : u.keySet()) {
                                       if (!targetLabels.contains(label)) {
                                           td.addUsage(label, u.get(label));
                                       }
                                   }
                                }
                            }
                            for (LitVar lv :  ut.getLitVars()) {
                                // Add it only once.
                                if (!procLV.contains(lv.getRootId())) {
                                    ts.addLitVar(lv);
                                    procLV.add(lv.getRootId());
                                }
                            }
                            targetLabels.addAll(labs);
                        }
                    }
                    // Added through addTypeDef, so atomic entries are expanded again here just as
                    // for parsed systems.
                    ts.addTypeDef(td);
                }
            }
            return ts;
        } finally {
            sess.setCurrentAuthId(authId);
        }    
    }
}
