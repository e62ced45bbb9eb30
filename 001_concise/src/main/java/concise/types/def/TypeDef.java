package concise.types.def;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntry;
import concise.types.entries.TypeEntryCollection;
import concise.types.entries.TypeEntryUnited;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.impl.TypeEntryNothing;
import concise.types.system.TypeSystem;
import concise.types.usage.UsageToken;
import concise.types.usage.Usages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import tools.classes.Pair;

/**
 * a unit of Type definition
 */

public class TypeDef implements Comparable<TypeDef> {

    private Integer rootId;
    private String name; // name of the type
    private String systemName; // name of the type system hosting this definition
    private ArrayList<String> extendedDefs; // a list of extended type definitions names
    private TreeSet<TypeEntryCollection> entries;

    private Usages usages; // the usages for each target node

    private TreeSet<String> subTypes; // cached subtypes

    private TreeSet<String> importNames; // specifies the types supposed to be defined elsewhere

    private ArrayList<String> comments; // comments that were found above the definition

    private String headComment; // comment written on the same line of the type name


    /**
     * initialize the TypeDef instance from a session
     *
     * @param sess the Session containing the Type definition to build from
     * @param rootId the root node id to be processed
     * @param systemName the name of the system where this definition is found
     */
    public TypeDef (Session sess, int rootId, String systemName) {
        // The name is looked up from the root node, and the root id is recorded afterwards.
        // Definitions built from a name alone keep a null root id.
        this( sess.getName(rootId), systemName );
        this.rootId = rootId;
    }

    /**
     * initialize type definition
     *
     * @param name
     * @param systemName
     */
    public TypeDef (String name, String systemName) {
        this.name = name;
        this.systemName = systemName;
        // Import names, the head comment and the sub type cache start as null. The lists and sets
        // created here are never null unless replaced.
        extendedDefs = new ArrayList<>();
        entries = new TreeSet<>();
        usages = new Usages();
        comments = new ArrayList<>();
    }

    /**
     * provide the type root id if known
     *
     * @return the rootId
     */
    public Integer getRootId () {
        return rootId;
    }

    /**
     * set the type name
     *
     * @param name
     */
    public void setName (String name) {
        this.name = name;
    }

    /**
     * provide the type name
     *
     * @return
     */
    public String getName () {
        return name;
    }

    /**
     * provide the system name hosting this type definition
     *
     * @return
     */
    public String getSystemName () {
        return systemName;
    }

    /**
     * collect the name of an extended type definition
     *
     * @param extendedDef
     */
    public void addExtendedDef (String extendedDef) {
        extendedDefs.add( extendedDef );
    }

    /**
     * verify an extended type
     *
     * @param extendedDef
     * @return
     */
    public boolean hasExtendedDefs (String extendedDef) {
        return extendedDefs.contains( extendedDef );
    }

    /**
     * provide the extended type Defs
     *
     * @return
     */
    public ArrayList<String> getExtendedDefs () {
        return extendedDefs;
    }

    /**
     * add a used type to the list
     *
     * @param targetLabel
     * @param u
     */
    public void addUsage (String targetLabel, UsageToken u) {
        usages.addUsage( getName(), targetLabel, u );
    }

    /**
     * provide the usages of the typedef
     *
     * @return
     */
    public Usages getUsages () {
        return usages;
    }

    /**
     * add a type entry to the current definition, taking care of the qualifiers
     *
     * @param entry
     */
    public void add (TypeEntry entry) {
        // Keeps at most one TypeEntryCollection per qualifier id, and entries sharing an id are
        // merged into it. Null or invalid entries are ignored. A TypeException raised while
        // merging is printed and does not reach the caller.
        if (entry != null && entry.isValid() ) {
            int qualId = entry.getQualifierId();
            TypeEntryCollection found = null;
            // look for an existing qualifier id
            for (TypeEntryCollection te : entries) {
                if (te.getQualifierId() == qualId) {
                    found = te;
                    break;
                }
            }
            if (found != null) {
                try {
                    found.add( entry );
                } catch (TypeException ex) {
                    ex.printStackTrace();
                }
            } else {
                // a new qualifier id
                entries.add( new TypeEntryCollection( entry ) );
            }
        }
    }

    /**
     * provide the TypeEntry corresponding to a qualifier id
     *
     * @param qualifierId
     * @return
     */
    public TypeEntryCollection getEntry (int qualifierId) {
        for (TypeEntryCollection entry: getEntries()) {
            if (entry.getQualifierId() == qualifierId)
                return entry ;
        }
        return null;
    }

    /**
     * provide the entries used to build the type
     *
     * @return
     */
    public TreeSet<TypeEntryCollection> getEntries () {
        return entries;
    }

    /**
     * provide the field names of all components of the TypeDef
     *
     * @return
     */
    public ArrayList<String> getEntryFieldNames () {
        ArrayList<String> al = new ArrayList<>();
        for (TypeEntryCollection coll : getEntries()) {
            // Collections returning null are skipped.
            ArrayList<String> n = coll.getEntryFieldNames();
            if (n != null)
                al.addAll( n );
        }
        return al;
    }

    /**
     * provide the data names of the united TypeDef entries
     *
     * @return
     */
    public ArrayList<String> getUnitedEntryDataNames (){
        ArrayList<String> al = new ArrayList<>();
        for (TypeEntryCollection coll : getEntries()) {
            ArrayList<String> n = coll.getUnitedEntryDataNames();
            if (n != null)
                al.addAll( n );
        }
        return al;
    }

    /**
     * simply puts all the entries of a type def to this one, so to extend it
     *
     * @param def the TypeDef whose entries are copied into the current one
     */
    public void addEntries (TypeDef def) {
        // Entries go through add(TypeEntry), so those with a qualifier already present here are
        // merged rather than duplicated.
        for (TypeEntryCollection coll : def.getEntries()) {
            for (TypeEntry entry : coll.getEntries())
                add( entry );
        }
    }

    /**
     * verify if the current TypeDef is valid
     *
     * @return
     */
    public boolean isValid () {
        // Validity depends only on the name. A definition with no entries is still valid.
        return name != null;
    }

    /**
     * verify if the current TypeDef is a union type
     * The type has a "175" or a "163" qualifier
     *
     * @return
     */
    public boolean isUnion () {
        return hasQualifier( 175 ) || hasQualifier( 163 ); // "175" or "163"
    }

    /**
     * verify if the current TypeDef is an atomic union (e.g. Bit, Trit)
     *
     * @return
     */
    public boolean isAtomicUnion () {
        return hasQualifier( 163 ); // "163"
    }

    /**
     * verify if the current TypeDef is an atomic type
     * The type has no qualifier or only the qualifier "167"
     *
     * @return
     */
    public boolean isAtomic () {
        // Atomic means no qualifier at all, or exactly one qualifier that is 167.
        return getQualifierNumber() == 0 || (getQualifierNumber() == 1 && hasQualifier( 167 ));
    }

    /**
     * verify if the current TypeDef is a type
     * The type is neither a union nor an atomic type
     *
     * @return
     */
    public boolean isType () {
        // Anything with qualifiers that is not a union and not a 167-only definition.
        return !isUnion() && !isAtomic();
    }

    /**
     * verify if a qualifier is present in the TypeDef
     * Each qualifier category occurs only once in a TypeDef.
     *
     * @param qualifierId
     * @return
     */
    public boolean hasQualifier (int qualifierId) {
        for (TypeEntryCollection entry: getEntries()) {
            if (entry.getQualifierId() == qualifierId)
                return true;
        }
        return false;
    }

    /**
     * returns the number of qualifiers in the TypeDef, i.e. the number of entries
     * Each qualifier category occurs only once in a TypeDef.
     *
     * @return
     */
    public int getQualifierNumber () {
        // This equals the number of distinct qualifier ids, because add keeps one collection per
        // id.
        return getEntries().size();
    }

    /**
     * find the qualifier id associated with a field name
     *
     * @param fieldName
     * @return
     */
    public String findQualifierIdForField(String fieldName){
        for (TypeEntryCollection coll : getEntries()) {
            String qname = coll.findQualifierIdForField( fieldName );
            if ( qname != null ) {
                return qname;
            }
        }
        return null;
    }

    /**
     * provide the types type name associated to a field name
     *
     * @param fieldName
     * @return
     */
    public String findTypeNameForField (String fieldName) {
        for (TypeEntryCollection coll : getEntries()) {
            String qname = coll.findTypeNameForField( fieldName );
            if ( qname != null ) {
                return qname;
            }
        }
        return null;
    }

    /**
     * looks for the field and type names corresponding to the label
     *
     * @param label
     * @return
     */
    public ArrayList<Pair<String,String>> findFieldAndTypeNamesForLabel (String label) {
        ArrayList<Pair<String,String>> result = new ArrayList<>();
        for (TypeEntryCollection coll : getEntries()) {
            ArrayList<Pair<String, String>> r = coll.findFieldAndTypeNamesForLabel( label );
            if ( !r.isEmpty() ) {
                result.addAll( r );
            }
        }
        return result;
    }

    /**
     * returns all TypeEntryData elements defined in the TypeDef
     *
     * @return
     */
    public ArrayList<TypeEntryData> getAllData () {
        ArrayList<TypeEntryData> dat = new ArrayList<>();
        for (TypeEntryCollection coll : getEntries()) {
            dat.addAll( coll.getAllData() );
        }
        return dat;
    }

    /**
     * Identifies all of the type def needed
     *
     * @param ts
     * @return
     * @throws TypeException
     */
    public TreeSet<TypeDef> getNeededTypeDefs (TypeSystem ts) throws TypeException {
        return getNeededTypeDefs( ts, new TreeSet<TypeDef>() );
    }

    /**
     * Depth-first walk that threads one accumulator set through the recursion. Because TypeDef
     * ordering compares names only, the contains check works by name and stops cycles: if A needs
     * B and B needs A, B is added once and is not expanded again. "Object" is never resolved, and
     * any other unknown name aborts the whole walk with a TypeException.
     */
    private TreeSet<TypeDef> getNeededTypeDefs (TypeSystem ts, TreeSet<TypeDef> ntd) throws TypeException {
        for (TypeEntryCollection coll : getEntries()) {
            for (TypeEntry te : coll.getEntries()) {
                for (String ntn : te.getNeededTypeNames() ) {
                    if ( !ntn.equals( "Object" ) ) {
                        TypeDef td = ts.getTypeDef( ntn );
                        if ( td != null ) {
                            if ( !ntd.contains( td ) ) {
                                ntd.add( td );
                                ntd = td.getNeededTypeDefs( ts, ntd );
                            }
                        } else {
                            throw new TypeException( "The type definition '" + ntn + "' was not found in the type system '" + ts.getName() + "'" );
                        }
                    }
                }
            }
        }
        return ntd;
    }

    /**
     * provide the names of the types that are defined in other type systems
     *
     * @return
     */
    public TreeSet<String> getImportNames () {
        // This can be null until setImportNames is called.
        return importNames;
    }

    /**
     * set the names of the types that are defined in other type systems
     *
     * @param importNames
     */
    public void setImportNames (TreeSet<String> importNames) {
        this.importNames = importNames;
    }

    /**
     * set the comment written on the same line as the type name
     *
     * @param comment
     */
    public void setHeadComment (String comment) {
        headComment = comment;
    }

    /**
     * provide the comment written on the same line as the type name
     *
     * @return
     */
    public String getHeadComment () {
        return headComment;
    }

    /**
     * provide the comments
     *
     * @return
     */
    public ArrayList<String> getComments() {
        return comments;
    }

    /**
     * add a comment to the type def[inition]
     *
     * @param comment
     */
    public void addComment( String comment ) {
        comments.add( comment );
    }

    /**
     * set the comments of the type def[inition]
     *
     * @param comments
     */
    public void setComments( ArrayList<String> comments ) {
        // A null argument is ignored, so comments never becomes null.
        if ( comments != null )
            this.comments = comments;
    }

    /**
     * puts a TypeDef instance into a session and returns its root ID
     *
     * @param sess the Session to put the TypeDef to
     * @param def the TypeDef instance to be added
     * @return the root id of the TypeDef, or null if the TypeDef is not valid
     * @throws TypeException
     */
    public static Integer add (Session sess, TypeDef def) throws TypeException {
        if (def.isValid() ) {
            String name = def.getName();
            int rootId = sess.getNameId( name );
            // An atomic definition stores no entries and gets no type of its own. It is only
            // registered in the indexes before returning.
            if ( def.isAtomic() ) {
                for (int indexRoot : sess.getTypeIndexedIn( 18 )) {
                    sess.addSem( new SemTemplate( indexRoot, rootId, rootId ) );
                }
                return rootId;
            }
            for (TypeEntryCollection e : def.getEntries() ) {
                e.add(sess, rootId);
            }
            // "Type" is typed as itself. The unchecked setter is used for this self-reference.
            if ( def.getName().equals( "Type" ) ) {
                sess.setTypeNoCheck( rootId, rootId );
            } else if ( def.isUnion() ) {
                // Standard union type
                sess.setType( rootId, 50 );
            } else {
                sess.setType( rootId, 46 );
            }
            // The index entries are keyed by name, so this runs after the type is set. Otherwise
            // getTypeId could be null and no indexing would happen.
            Integer defTypeId = sess.getTypeId(rootId);
            if ( defTypeId != null )
                for (int indexRoot : sess.getTypeIndexedIn(defTypeId))
                    sess.addSem( new SemTemplate( indexRoot, name, rootId ) );
            return rootId;
        } // if (isValid() )
        return null;
    }

    /**
     * reads the TypeDef content from a session
     *
     * @param sess the session containing the TypeDef sub-sems
     * @param rootId the root ID corresponding to the TypeDef
     * @param systemName the name of the type system this definition belongs to
     * @return the built instance
     * @throws TypeException
     */
    public static TypeDef get (Session sess, int rootId, String systemName) throws TypeException {
        TypeDef td = new TypeDef (sess, rootId, systemName);
        // The children are read without their type link, and every entry found is merged through
        // add(TypeEntry). The one-collection-per-qualifier rule therefore holds here too.
        for (SimpleSem sem : sess.getChildrenExcludingType( rootId ) ) {
            // exclude TypeEntryDeclared, TypeEntryEnded and TypeEntryComment
            if ( sem.getField() != 48
              && sem.getField() != 136
              && sem.getField() != 156 ) {
                for (TypeEntry te : TypeEntryCollection.get(sess, sem).getEntries())
                    td.add( te );
            }
        }
        if (!td.isValid())
            td.add(new TypeEntryNothing() );
        return td;
    }

    /**
     * remove TypeDef thanks to its root id
     *
     * @param sess
     * @param nameId
     * @throws TypeException
     */
    public static void remove (Session sess, int nameId) throws TypeException {
        // Children whose field is 1 are removed as plain sems. All other children are removed
        // through TypeEntryCollection.remove.
        for (SimpleSem s : sess.getChildren(nameId)) {
            if (s.getField() != 1)
                TypeEntryCollection.remove(sess, s);
            else
                sess.removeSem(s);
        }
    }

    /**
     * generate the Concise String version of the TypeDef
     *
     * @return
     */
    @Override
    public String toString () {
        if (isValid() ) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = comments.iterator();
            while ( it.hasNext() ) {
                String comm = it.next();
                // A comment line gets a "! " prefix only when it does not already start with "!".
                if ( !comm.startsWith( "!" ) ) {
                    sb.append( "! " );
                }
                sb.append( comm ).append( "\n" );
            }
            sb.append( name ).append( ":" );
            if ( headComment != null ) {
                sb.append( " !" ).append( headComment );
            }
            sb.append( "\n" );
            for (TypeEntryCollection e : entries)
                sb.append( e.toString() ).append( "\n" );
            if ( !usages.isEmpty() ) {
                sb.append( usages ).append( "\n" );
            }
            // The last character is always the newline appended after the name line or after a
            // later line, so trimming it leaves no trailing newline. For example, a definition
            // named Bit with no comments, entries or usages prints "Bit:".
            return sb.replace( sb.length() - 1, sb.length(), "" ).toString();
        } else
            return "Invalid Type Definition";
    }

    /**
     * compares two TypeDefs by their name and their entries
     *
     * @param obj
     * @return
     */
    @Override
    public boolean equals (Object obj) {
        if (obj instanceof TypeDef) {
            TypeDef td = (TypeDef) obj;
            // Entries are compared pairwise in the iteration order of both sets. The sizes are
            // checked first, so it2.next() cannot run past the end.
            if ( this.name.equals( td.name ) && td.entries.size() == this.entries.size() ) {
                Iterator<TypeEntryCollection> it = this.entries.iterator();
                Iterator<TypeEntryCollection> it2 = td.entries.iterator();
                while (it.hasNext() )
                    if ( !it.next().equals( it2.next() ) )
                        return false;
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * provide the hash code of the type def, which comes from its name
     *
     * @return
     */
    @Override
    public int hashCode () {
        // Only the name feeds the hash. This stays consistent with equals, because equal
        // definitions always have equal names.
        int hash = 5;
        hash = 41 * hash + ( this.name != null ? this.name.hashCode() : 0 );
        return hash;
    }

    /**
     * compare the name of two TypeDefs
     *
     * @param o
     * @return
     */
    public int compareTo (TypeDef o) {
        // Ordering uses the name alone. A TreeSet<TypeDef> therefore treats two definitions with
        // the same name as one, even if their entries differ.
        return this.name.compareTo( o.name );
    }

    /**
     * checks internal consistency between TypeDef instances, e.g.
     * presence of all used data (e.g. types)
     *
     * @param ts the TypeSystem to be verified
     * @return a TreeSet of used type names
     * @throws TypeException
     */
    public TreeSet<String> checkConsistency (TypeSystem ts) throws TypeException {
        // Every entry is checked before anything is thrown, so one exception reports all failures.
        // The messages are held in a TreeSet, so they come out sorted and duplicates collapse.
        TreeSet<String> used = new TreeSet<>();
        TreeSet<String> missing = new TreeSet<>();
        for (TypeEntryCollection coll : getEntries()) {
            for (TypeEntry te : coll.getEntries()) {
                try {
                    used.addAll( te.checkConsistency( ts ) );
                } catch (TypeException ex) {
                    missing.add( "in qualifier '" + te.getQualifierName() + "', " + ex.getMessage() );
                }
            }
        }
        // A single failure is reported as "In the type definition 'X', m." and several are
        // reported as "..., m1; m2."
        if (!missing.isEmpty() )
            if ( missing.size() == 1 )
                throw new TypeException( "In the type definition '" + getName()
                                      + "', " + missing.last() + "." );
            else {
                String s = "In the type definition '" + getName() + "', ";
                Iterator<String> it = missing.iterator();
                while (it.hasNext() ) {
                    s += it.next();
                    if ( it.hasNext() )
                        s += "; ";
                }
                throw new TypeException(s + ".");
            }
        return used;
    }

    /**
     * verify the type is appropriate
     *
     * @param sess the Session containing the node to check
     * @param rootId the id of the node to be checked
     * @param ts the type system to be used
     * @param out the output buffer to collect checking info
     * @return an array list of checked elements
     * @throws TypeException
     */
    public ArrayList<SimpleSem> checkTypes (Session sess, int rootId, TypeSystem ts, StringBuilder out) throws TypeException {
        // A node without a type is not checked and yields an empty list.
        Integer typeId = sess.getTypeId( rootId );
        if ( typeId != null ) {
            ArrayList<SimpleSem> remain = sess.getChildrenExcludingType( rootId );
            for (TypeEntryCollection coll : getEntries()) {
                // look for the parameters of the qualifier
                for (TypeEntry te : coll.getEntries()) {
                    try {
                        // Each entry receives the children still unmatched and returns what it
                        // left over. The final remainder is therefore what no entry accepted.
                        remain = te.checkTypes( sess, remain, ts );
                    } catch (TypeException ex) {
                        throw new TypeException( "Type check error while cheking the node '" + sess.getName( rootId )
                                         + "' of type '" + sess.getName( typeId ) + "' with the type system '" + ts.getName() + "':" + ex.getMessage() );
                    }
                }
            }
            // Out may be null, in which case the report is skipped but the checked list is still
            // returned.
            if (out != null) {
                out.append( "Checked node '" ).append( sess.getName( rootId ) ).append( "' of type '" ).append( sess.getName( typeId ) )
                   .append( "' with the type system '" ).append( ts.getName() ).append( "'" );
                if ( !remain.isEmpty() ) {
                    out.append( ", remains:" );
                    Iterator<SimpleSem> it = remain.iterator();
                    SimpleSem s;
                    Integer tId;
                    while (it.hasNext() ) {
                        s = it.next();
                        out.append( sess.getName( s.getHandle() ) ).append( "." )
                           .append( sess.getName( s.getField() ) ).append( "=" )
                           .append( sess.getName( s.getEntry() ) );
                        tId = sess.getTypeId( s.getEntry() );
                        if ( tId != null )
                            out.append( "(" ).append( sess.getName( tId ) ).append( ")" );
                        if ( it.hasNext() )
                            out.append( ", " );
                    }
                }
                out.append( "\n" );
            }
            // return the checked nodes
            ArrayList<SimpleSem> checked = sess.getChildrenExcludingType( rootId );
            checked.removeAll( remain );
            return checked;
        } else
            return new ArrayList<>();
    }

    /**
     * check a record set and apply its conversion.
     *
     * @param sess the session with the possible used type defs
     * @param ru the record unit to check
     * @param ts the type system in use
     * @return the converted RecordUnit
     */
    public RecordUnit check (Session sess, RecordUnit ru, TypeSystem ts) {
        // The record unit is reset before the entries run. Each entry may return a different
        // RecordUnit, and the next entry works on that one.
        ru.reset();
        for (TypeEntryCollection coll : getEntries()) {
            // look for the parameters of the qualifier
            for (TypeEntry te : coll.getEntries()) {
                ru = te.check(sess, ru, ts);
            }
        }
        return ru;
    }

    /**
     * return the sub types created via a union type
     *
     * @param ts the type system to get the type definition
     * @return a list of sub type names
     * @throws TypeException
     */
    public TreeSet<String> getSubTypes (TypeSystem ts) throws TypeException {
        // Computed on the first call only. Later calls to add, addEntries or setImportNames do not
        // change the cached result. A non-union yields just its own name, while a union yields the
        // sub types of its united entries. Import names are added in both cases.
        if ( subTypes == null ) {
            subTypes = new TreeSet<>();
            if ( isUnion() ) {
                for (TypeEntryCollection coll : getEntries()) {
                    for (TypeEntry te : coll.getEntries()) {
                        if ( te instanceof TypeEntryUnited )
                            subTypes.addAll( ((TypeEntryUnited) te).getSubTypes( ts ) );
                    }
                }
            } else {
                subTypes.add( name );
            }
            if ( importNames != null )
                subTypes.addAll( importNames );
        }
        return subTypes;
    }

    /**
     * search the superTypes including the targetType
     *
     * @param ts the type system being used
     * @param targetType the type that should be contained in the extension chain (i.e. as a subType from the top)
     * @return a list of composite types to join the subType starting from the top
     * i.e. if targetType = DeviceEvent (Event.DeviceEvent), the list would be: [Event,DeviceEvent]
     */
    public ArrayList<String> getExtensionChain(TypeSystem ts, String targetType) {
        // Depth-first search that returns the first match found, listed from this type down to the
        // target. For example, if A unites B and B unites C, a target of C gives [B, C] from B,
        // and A then prepends itself to give [A, C] becoming [A, B, C]. A union never matches its
        // own name. A non-union matches only itself. Null means the target is not reachable.
        if ( isUnion() ) {
            for ( TypeEntryCollection coll : getEntries() ) {
                for ( TypeEntry te : coll.getEntries() ) {
                    if ( te instanceof TypeEntryUnited ) {
                        for (String subType : ((TypeEntryUnited) te).getAllNames()) {
                            if (targetType.equals(subType)) {
                                ArrayList<String> subTypePath = new ArrayList<>();
                                subTypePath.add( name );
                                subTypePath.add( subType );
                                return subTypePath;
                            } else {
                                // get subTypePath for this subType
                                TypeDef td = ts.getTypeDef( subType );
                                // Extending the path by inserting at index 0 keeps the order
                                // top-first as the recursion unwinds.
                                ArrayList<String> subTypePath = td == null ? null : td.getExtensionChain( ts, targetType );
                                if ( subTypePath != null ) {
                                    subTypePath.add( 0, name );
                                    return subTypePath;
                                }
                            }
                        }
                    }
                }
            }
        } else if ( targetType.equals( name ) ) {
            ArrayList<String> subTypePath = new ArrayList<>();
            subTypePath.add( name );
            return subTypePath;
        }
        return null;
    }

    /**
     * return the ordered types created via the union type
     *
     * @param ts the type system to get the type definition
     * @return a list of type names
     * @throws TypeException
     */
    public TreeSet<String> getUnitedTypes (TypeSystem ts) throws TypeException {
        // Unlike getSubTypes, this is not cached and includes no import names. A non-union yields
        // an empty set.
        TreeSet<String> sts = new TreeSet<>();
        if ( isUnion() ) {
            for (TypeEntryCollection coll : getEntries()) {
                for (TypeEntry te : coll.getEntries()) {
                    if ( te instanceof TypeEntryUnited )
                        sts.addAll( ((TypeEntryUnited) te).getAllNames() );
                }
            }
        }
        return sts;
    }

    /**
     * define if the type def name is subType of the type given by its name
     *
     * @param typeName the root name of Type being checked for possible subType
     * @param ts the type system to be used
     * @return true if subType
     * @throws TypeException
     */
    public boolean isSuperTypeOf(String typeName, TypeSystem ts) throws TypeException {
        // "Object" is treated as the supertype of every type name. For any other name, a non-union
        // counts as a supertype of itself, since its sub types hold its own name.
        if ( name.equals( "Object" ) ) {
            return true;
        } else {
            return getSubTypes(ts).contains( typeName );
        }
    }

    /**
     * get the type name connected to an object.
     * When the session gives no type name, it provides "Name" if the object is a name, "Object" otherwise.
     *
     * @param sess the Session containing the object id
     * @param objectId the id of the node referencing the object
     * @return the type name
     */
    public static String getTypeName (Session sess, int objectId) {
        String typeName = sess.getTypeName( objectId );
        if ( typeName == null ) {
            // The fallback is used only when the session reports no type name.
            typeName = sess.isNameId( objectId ) ? "Name" : "Object";
        }
        return typeName;
    }

}
