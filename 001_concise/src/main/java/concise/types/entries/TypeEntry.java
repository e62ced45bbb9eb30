package concise.types.entries;

import concise.core.memory.SimpleSem;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.entries.data.TypeEntryEquationData;
import concise.types.entries.data.TypeEntryNameData;
import concise.types.entries.impl.TypeEntryNothing;
import concise.types.entries.impl.TypeEntryNothingElse;
import concise.types.system.TypeSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This is a data structure for internal representation of a type system entry description.
 */

public abstract class TypeEntry implements Comparable<TypeEntry>,
                                           Iterable<TypeEntryData> {


/**
 * Stays 0 when the constructor is given an id that setQualifier rejects, because the field is only
 * written for ids the registry accepts.
 */
private int qualifierId;
private String comment;

@Override
public int compareTo(TypeEntry te) {
    // Equal qualifier ids compare as 0 before the class test below, so two TypeEntryNothing
    // instances with the same qualifier still compare equal.
    if (qualifierId == te.qualifierId)
        return 0;
    
    // An entry of class TypeEntryNothing or TypeEntryNothingElse sorts before any other entry
    // with a different qualifier. Both sides' classes are tested.
    boolean thisNothing = this instanceof TypeEntryNothing || this instanceof TypeEntryNothingElse;
    boolean teNothing = te instanceof TypeEntryNothing || te instanceof TypeEntryNothingElse;
    if (thisNothing != teNothing)
        return thisNothing ? -1 : 1;
    // Otherwise entries are ordered by ascending qualifier id.
    return qualifierId - te.qualifierId;
}

public TypeEntry(int qualifierId) {
    setQualifier(qualifierId);
}

//========================= basic type entry features ================================

/** 
 * Sets the identifier of the qualifier.
 * @param qualifierId a qualifier id
 */
public final void setQualifier(Integer qualifierId) {
    // Null, or an id the registry does not accept, is ignored without an exception. The previous
    // qualifier is kept, which is 0 on a fresh instance.
    if (qualifierId == null || !TypeEntryRegistry.isValidId(qualifierId)) {
        return;
    }
    this.qualifierId = qualifierId;
}

/** 
 * Gets the identifier of the qualifier.
 * @return a qualifier id
 */
public int getQualifierId() {
    return qualifierId;
}

/** 
 * Gets the name of the qualifier.
 * @return a qualifier name
 */
public String getQualifierName() {
    return Session.getInstance().getName(qualifierId);
}

/**
 * Sets the comment.
 * @param comment a comment label.
 */
public void setComment(String comment) {
    this.comment = comment;
}

/**
 * Gets the comment.
 * @return a comment label.
 */
public String getComment() {
    return comment;
}

/**
 * Gets the string representation of a type entry.
 * @return a string
 */
@Override
public String toString() {
    return toString("");
}

/**
 * Continuation lines of the data are indented by shift plus one space per character of the "name>
 * " prefix, so they line up under the first data line. For example, qualifier "abc" gives the
 * prefix "abc> ", which is five spaces.
 */
private String toString(String shift) {
    StringBuilder sb = new StringBuilder();

    if (isValid()) {
        String qualifier = getQualifierName() + "> ";
        char[] ca = new char[qualifier.length()];
        for (int i = 0; i < ca.length; ++i) {
            ca[i] = ' ';
        }
        sb.append(shift)
            .append(qualifier)
            .append(getEntryDataString(shift + new String(ca)));
        if (comment != null) {
            sb.append(" !").append(comment);
        }
        return sb.toString();
    }
    // An invalid entry prints this fixed text, without its qualifier or comment.
    return "Invalid Type Entry";
}


/**
 * Gets string representation of type entry data.
 * @param shift - a shift for decoration
 * @return a string
 */
public abstract String getEntryDataString(String shift);

//================= statistics and basic characteristics ===================

/**
 * Gets the minimal number of fields.
 * @return a minimal field number
 */
public abstract int getMinimalFieldNum();

/**
 * Gets the maximal number of fields.
 * @return max number of fields
 */
public abstract int getMaximalFieldNum();

/**
 * Gets the identifier of the class.
 * @return a type name identifier
 */
public abstract int getCollectionTypeId();

/** 
 * Gets the identifier of the type entry class.
 * @return the class identifier
 */
public abstract int getEntryTypeId();

/**
 * Checks if a type entry description is valid.
 * @return true if is valid
 */
public abstract boolean isValid();

//============================ operations ===================================

/**
 * Unites the type entry with - typically disjoint - another entry of the same type.
 * @param other - another type entry instance
 */
public abstract void unite(TypeEntry other);

/**
 * Adds the type elementary entry subtree to a parent collection.
 * @param sess a semantic access object
 * @param rootId an id for the type entry tree
 * @param parentTypeId a type id of the parent
 */
public abstract int add(Session sess, int rootId, int parentTypeId) throws TypeException;

/**
 * Restores a type entry from a semnet
 * @param sess a semantic access object
 * @param rootId an id root for the type entry tree
 */
public abstract void restore(Session sess, int rootId);

/**
 * Removes a type entry.
 * @param sess a semantic access object
 * @param s a semantic edge on which a type entry is rooted
 */
public abstract void remove(Session sess, SimpleSem s);

/**
 * Parses a type entry from string.
 * @param str a string to be parsed
 * @throws TypeException a type exception
 */
public abstract void parse(String str) throws TypeException;

/**
 * Provides an editor panel for type entry data. 
 * @return a panel
 */
public abstract TypeEntryUI getEditorPanel();

/**
 * Checks if all type names needed in the entry data values are defined.
 * @param types type system
 * @return not defined names if any are missing
 */
public abstract TreeSet<String> checkConsistency(TypeSystem types) throws TypeException;

/**
 * Gets all type names needed for this entry.
 * @return a set of type names
 */
public abstract TreeSet<String> getNeededTypeNames();

/**
 * Checks if a node record conforms to the type entry collection.
 * @param sess a semantic data access object
 * @param node a node record for check
 * @param types type system
 * @return a node record
 */
public abstract RecordUnit check(Session sess, RecordUnit node, TypeSystem types);


/**
 * Checks if the sems of nodes conform to the type entry collection.
 * @param sess a semantic data access object
 * @param sems an array list of semantic edges that represent node record.
 * @param types type system
 * @return a nodes
 */
public abstract ArrayList<SimpleSem> checkTypes(Session sess, ArrayList< SimpleSem> sems, TypeSystem types)
        throws TypeException;

//======================================== externalization ===========================================
    
/**
 * Gets a collection type id for its type entries.
 * @param qualifierId type entry qualifier id
 * @return collection type id, 147 if the qualifier has no usable entry class
 */
public static int getCollectionTypeId(int qualifierId) {
    // The class is looked up first, so an unregistered qualifier gives 147 without any
    // instantiation. A fresh instance is created only to read its collection type id.
    if (TypeEntryRegistry.findClass(qualifierId) != null) {
        try {
            return TypeEntryRegistry.getInstance(qualifierId).getCollectionTypeId();
        } catch (InstantiationException ex) {
            return 147;
        }
    }
    return 147;
}

/**
 * Checks if a type entry can be added to a collection in a merged form.
 * @return true if can be merged
 */
public boolean canBeMerged() {
    // This is true exactly when the entry reports 147, the same value the static variant returns
    // for an unregistered qualifier.
    return getCollectionTypeId() == 147;
}


/**
 * Gets a type entry with the given qualifier.
 * @param sess - a session to semantic memory
 * @param qualifierId type entry qualifier id
 * @param rootId - an id root for the type entry tree
 */
public static TypeEntry get(Session sess, int qualifierId, int rootId) throws TypeException {
    // An unknown qualifier and a failed instantiation both surface as TypeException. Only a
    // registered qualifier gets a restored instance.
    if (TypeEntryRegistry.findClass(qualifierId) != null) {
        try {
            TypeEntry te = TypeEntryRegistry.getInstance(qualifierId);
            te.restore(sess, rootId);
            return te;
        } catch (InstantiationException ex) {
            throw new TypeException("Failed to get the type entry:" + ex.getMessage());
        }
    } else {
        throw new TypeException("Invalid type entry qualifier '" + sess.getName(qualifierId) +
                    "' for the type entry root " + sess.getName(rootId));
    }
}

/**
 * Deletes a type entry rooted on the given edge.
 * @param sess - a session to semantic memory
 * @param s - a semantic edge as a root of a type entry
 */
public static void delete(Session sess, SimpleSem s) throws TypeException {
    int id = s.getField();
    // An edge whose field id has no registered entry class is skipped without error.
    if (TypeEntryRegistry.findClass(id) != null) {
        try {
            TypeEntry te = TypeEntryRegistry.getInstance(id);
            te.remove(sess, s);
        } catch (InstantiationException ex) {
            throw new TypeException("Failed to remove the type entry:" + ex.getMessage());
        }
    }
}


/**
 * Converts the type entry into entry of another type.
 * @param shortName a short name for a type entry
 * @return an instance of a type entry of the given name
 */
public TypeEntry convertTo(String shortName) throws InstantiationException {
    // This throws InstantiationException when no entry of that short name can be created. The
    // source entry is only read, and its data goes into a new target.
    TypeEntry target = TypeEntryRegistry.getInstance(shortName);

    Iterator<TypeEntryData> it = iterator();
    // A one-name target takes only the first data element, together with its label and comment.
    // Any further elements are dropped.
    if (target instanceof TypeEntryOneName) {
        if (it.hasNext()) {
            TypeEntryData data = it.next();
            ((TypeEntryOneName) target)
                    .setData(new TypeEntryNameData(data.getName(), 
                                                 data.getLabel(), 
                                                 data.getComment()));
        }
    } else   
    if (target instanceof TypeEntryNameList) {
        while (it.hasNext()) {
            TypeEntryData data = it.next();
            ((TypeEntryNameList) target)
                    .add(new TypeEntryNameData(data.getName(), 
                                                 data.getLabel(), 
                                                 data.getComment()));
        }        
    } else    
    if (target instanceof TypeEntryEquationList) {
        // Each element is passed to the TypeEntryEquationData constructor that takes a
        // TypeEntryData.
        while (it.hasNext()) {
            ((TypeEntryEquationList) target)
                    .add(new TypeEntryEquationData(it.next()));
        }        
    }        
    // A target of any other kind is returned without data.
    return target;
}

// ============================================== equals =============================================================

@Override
public boolean equals(Object obj) {
    // Equality and the hash depend only on the qualifier id, so entries with the same qualifier
    // but different data are equal.
    return obj instanceof TypeEntry && ((TypeEntry) obj).qualifierId == qualifierId;
}

@Override
public int hashCode() {
    int hash = 7;
    hash = 61 * hash + qualifierId;
    return hash;
}
}
