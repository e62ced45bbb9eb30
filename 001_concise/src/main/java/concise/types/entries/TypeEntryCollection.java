package concise.types.entries;

import concise.core.memory.Sem;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryEquationData;

import java.util.ArrayList;
import java.util.Iterator;

import tools.classes.Pair;

/**
 * This is a wrapper for one or more type entries. Type entry collection accumulates type entries of the same
 * qualifier but - possibly - with different data profiles (records).
 */

public class TypeEntryCollection implements Comparable<TypeEntryCollection> {

/**
 * Every entry added through add(TypeEntry) has this qualifier. Other qualifiers are rejected with
 * a TypeException.
 */
private int qualifierId;
private ArrayList<TypeEntry> entries;

/**
 * Initializes a collection data structure of type entries.
 * @param qualifierId a qualifier identifier of entries
 */
public TypeEntryCollection(int qualifierId) {
    this.qualifierId = qualifierId;   
    entries = new ArrayList<TypeEntry>();
}

/**
 * Initializes a collection data structure of type entries.
 * @param entry a type entries to added to the collection.
 */
public TypeEntryCollection(TypeEntry entry) {
    qualifierId = entry.getQualifierId();
    entries = new ArrayList<TypeEntry>();
    entries.add(entry);
}

/**
 * Gets a list of type entries.
 * @return a list of type entries
 */
public ArrayList<TypeEntry> getEntries() {
    // This returns the internal list itself, so changes made through it skip the qualifier check
    // in add.
    return entries;
}

/**
 * Checks if a collection is empty.
 * @return true if is empty
 */
public boolean isEmpty() {
    return entries.isEmpty();
}

/**
 * Gets the number of type entries in the collection.
 * @return a number of entries
 */
public int getEntryNum() {
    return entries.size();
}

/**
 * Gets the first type entry in the collection.
 * @return a type entry
 */
public TypeEntry getFirstEntry() {
    // This throws IndexOutOfBoundsException on an empty collection. add(Session, int) checks
    // isEmpty before calling it.
    return entries.get(0);
}

/**
 * Gets the identifier of a type entry qualifier
 * @return a qualifier id
 */
public int getQualifierId() {
    return qualifierId;
}

/**
 * Gets the name of a type entry qualifier
 * @return a qualifier name
 */
public String getQualifierName() {
    return Session.getInstance().getName(qualifierId);
}

/**
 * Adds a type entry to the collection.
 * @param entry a type entry
 */
public void add(TypeEntry entry) throws TypeException {
    if (entry.getQualifierId() == getQualifierId()) {
        // A mergeable entry is united into the first entry instead of being appended. A collection
        // whose entries are all mergeable therefore keeps a single element, and the first entry of
        // an empty collection is always appended.
        if (!entries.isEmpty() && entry.canBeMerged()) {
            entries.get(0).unite(entry);
        } else {
            entries.add(entry);
        }
    } else {
        throw new TypeException("Qualifier mismatch in TypeEntryCollection, found :'" + 
                                 entry.getQualifierName() + 
                                 "', needed '" + 
                                 getQualifierName() + "'");        
    }
}


/**
 * Gets names of the data elements from the collection.
 * @return an array list of strings
 */
public ArrayList<String> getEntryFieldNames() {
    ArrayList<String> al = new ArrayList<String>();
    
    for (TypeEntry te : entries) {
        for (TypeEntryData d : te) {
            al.add(d.getName());
        }
    }
    
    return al;
}

/**
 * Gets names of the data elements from all united entries.
 * @return an array list of strings
 */
public ArrayList<String> getUnitedEntryDataNames() {
    ArrayList<String> al = new ArrayList<String>();
    
    for (TypeEntry te : entries) {
        // only entries with the qualifiers 175 and 163 are taken
        if (te.getQualifierId() == 175 ||
            te.getQualifierId() == 163) {
            for (TypeEntryData d : te) {
                al.add(d.getName());
            }
        }
    }
    
    return al;
}

/**
 * Finds the qualifier name of the first entry that has a field with the given name.
 * @param fieldName - a name of the type entry data field
 * @return a qualifier name
 */
public String findQualifierIdForField(String fieldName) {
    // Returns the qualifier name, not an id, or null when no entry has a field of that name.
    for (TypeEntry entry : getEntries()) {
        for (TypeEntryData d : entry) {
            if (d.getName().equals(fieldName)) {
                return entry.getQualifierName();
            }
        }
    }
    return null;
}

/**
 * Finds the type name of the first equation field with the given name.
 * @param fieldName - a name of the type entry data field
 * @return a type name or null if there is none
 */
public String findTypeNameForField(String fieldName) {
    for (TypeEntry entry : getEntries()) {
        for (TypeEntryData d : entry) {
           if (d instanceof TypeEntryEquationData && 
               d.getName().equals(fieldName)) {
               return ((TypeEntryEquationData)d).getValue();
           }
        }
    }
    return null;
}

/**
 * Finds pairs consisting of a field name and type name for all entries using label of the field.
 * @param label - a label of the type entry data field
 * @return a list of pairs (field name, type name)
 */
public ArrayList<Pair<String, String>> findFieldAndTypeNamesForLabel(String label) {
    ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

    for (TypeEntry entry : getEntries()) {
        for (TypeEntryData data : entry) {
            String l = data.getLabel();
            // A field without a label is matched by its name. A non-equation field is paired with
            // its own name as the type name.
            if (l == null) l = data.getName();
            if (l.equals(label)) {
                if (data instanceof TypeEntryEquationData) {
                    result.add(new Pair<String, String>(data.getName(), ((TypeEntryEquationData)data).getValue()));
                } else {
                    result.add(new Pair<String, String>(data.getName(), data.getName()));
               }                    
            }
        }
    }
    return result;
}

/**
 * Gets array list of all fields for entries.
 * @return all fields
 */
public ArrayList<TypeEntryData> getAllData() {
    ArrayList<TypeEntryData> dat = new ArrayList<TypeEntryData>();

    for (TypeEntry entry : getEntries()) {
        for (TypeEntryData data : entry) {
          dat.add(data);   
        }
    }

    return dat;
}

/**
 * Adds a type entry collection to the semantic memory.
 * @param sess a semantic access object
 * @param rootId identifier of a semantic root of the type entry
 */
public void add(Session sess, int rootId) throws TypeException {
    // An empty collection writes nothing.
    if (!isEmpty()) {
        TypeEntry te = getFirstEntry();
        int collTypeId = te.getCollectionTypeId();
        // Only the first entry is written, directly under rootId, with the qualifier id as parent
        // type.
        if (collTypeId == 147) {
            te.add(sess, rootId, getQualifierId());
        } else {
            SimpleSem s;
            // An existing edge for the qualifier is reused, so a repeated add extends the same
            // node instead of creating a second one.
            s = sess.getSem(rootId, qualifierId);
            if (s == null) {
                rootId = sess.addTypedSem(rootId, qualifierId, collTypeId);
            } else {
                rootId = s.getEntry();
            }

            // each entry hangs on field 81, the next element is chained on field 138
            Iterator<TypeEntry> it = entries.iterator();
            while (it.hasNext()) {
                it.next().add(sess, rootId, 81);
                // A link on 138 is created only between entries, so n entries use n-1 links. For
                // example, three entries need two links and leave no trailing empty node.
                if (it.hasNext()) {
                    s = sess.getSem(rootId, 138);
                    if (s == null) {
                        rootId = sess.addTypedSem(rootId, 138, collTypeId);
                    } else {
                        rootId = s.getEntry();
                    }
                }
            }
        }
    }
}

/**
 * Gets a type entry collection from the semantic memory.
 * @param sess a semantic access object
 * @param s a root semantic edge of the type entry
 */
public static TypeEntryCollection get(Session sess, SimpleSem s) throws TypeException {
    // The read follows the layout written by add(Session, int): a single entry for 147, otherwise
    // a chain linked on 138 with each entry on 81.
    int qualifierId = s.getField();
    int rootId = s.getEntry();
    int collTypeId = TypeEntry.getCollectionTypeId(qualifierId);
    TypeEntryCollection coll = null;
    if (collTypeId == 147) {
        coll = new TypeEntryCollection(TypeEntry
                                  .get(sess, qualifierId, rootId));
    } else {
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                                               rootId,
                                               138,
                                               81,
                                               collTypeId);
        while (it.hasNext()) {
            TypeEntry te = TypeEntry.get(sess, qualifierId,  it.next());
            if (coll == null) {
                coll = new TypeEntryCollection(te);
            } else {
                coll.add(te);
            }
        }
    }
    // An empty chain leaves coll null and is reported as a TypeException instead of being returned
    // as an empty collection.
    if (coll != null) {
        return coll;
    } else {
        throw new TypeException("Failed to get the type entry collection from " + Sem.toString(sess, s));
    }
}

/**
 * Removes a type entry collection from the semantic memory.
 *
 * @param sess a semantic access object
 * @param s a root semantic edge of the type entry
 */
public static void remove(Session sess, SimpleSem s) throws TypeException {
    int collTypeId = TypeEntry.getCollectionTypeId(s.getField());
    if (collTypeId == 147) {
        TypeEntry.delete(sess, s);
    } else {
        SemanticIterator it = new SemanticIterator(sess.getSemanticMemory(),
                                               s.getEntry(),
                                               138,
                                               null,
                                               collTypeId);
        
        // 0 marks that no previous chain node exists yet.
        int oldId = 0;
        int id;
        while (it.hasNext()) {
            id = it.next();
            TypeEntry.delete(sess, sess.getSem(id, 81));
            // A node's children are removed only once the iterator has moved past it, so the link
            // to the next node is still present when the iterator follows it.
            if (oldId != 0) {
                sess.removeChildren(oldId);
            }
            oldId = id;
        }
    }

}

/**
 * Gets a string with representation of a type entry collection.
 * @return a string
 */
@Override
public String toString() {
    StringBuilder sb = new StringBuilder();
    
    Iterator<TypeEntry> it = entries.iterator();
    while (it.hasNext()) {
        sb.append(it.next().toString());
        if (it.hasNext()) {
            sb.append("\n");
        }
    }
    return sb.toString();
}

/**
 * Entries are compared pairwise in list order using TypeEntry.equals, which looks only at
 * qualifier ids. The collection's own qualifierId is not compared.
 */
@Override
public boolean equals(Object obj) {
    if (obj instanceof TypeEntryCollection) {
        TypeEntryCollection c = (TypeEntryCollection) obj;
        if (c.entries.size() == entries.size()) {
            Iterator<TypeEntry> it = entries.iterator();
            Iterator<TypeEntry> it2 = c.entries.iterator();
            while(it.hasNext()) {
                if (!it.next().equals(it2.next())) {
                    return false;
                }
            }
            return true;
        }
    }
    return false;
}

@Override
public int hashCode() {
    int hash = 7;
    hash = 83 * hash + qualifierId;
    hash = 83 * hash + (entries != null ? entries.hashCode() : 0);
    return hash;
}

/**
 * Collections are ordered by qualifier id only.
 */
public int compareTo(TypeEntryCollection o) {
    return this.qualifierId - o.qualifierId;
}
}
