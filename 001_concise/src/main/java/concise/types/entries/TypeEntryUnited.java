/*
 * Base for type entries that list alternative type names. On add, each listed name that is a
 * category gets a per-category node under field 156, made on first use, and the new handle is
 * linked under it; remove drops those links and deletes a node once it is empty. getSubTypes
 * expands union names through the type system into the set of non-union names and caches it. check
 * accepts one unnamed child of a listed type and marks the others wrong.
 */
package concise.types.entries;

import concise.core.memory.SimpleSem;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;

import java.util.ArrayList;
import java.util.Stack;
import java.util.TreeSet;

/** basic union of entries */
public abstract class TypeEntryUnited extends TypeEntryNameList {
    /**
     * Filled by the first getSubTypes call and never reset here, so later changes to the names or
     * type system are not reflected.
     */
    private TreeSet<String> subTypes;

    /** creates a new instance */
    public TypeEntryUnited(Integer qualifierId) {
        super(qualifierId);
    }

    /** creates a new instance */
    public TypeEntryUnited(Integer qualifierId, TreeSet<String> names) {
        super(qualifierId, names);
    }

    /** creates a new instance */
    public TypeEntryUnited(Integer qualifierId, String[] names) {
        super(qualifierId, names);
    }

    @Override
    public int add(Session sess, int handle, int field) throws TypeException {
        int rootId = super.add(sess, handle, field);
        for (String unitedTypeName : getAllNames()) {
            int unitedTypeId = sess.getNameId(unitedTypeName);
            // Names that are not categories get no back-link.
            if (sess.isCategory(unitedTypeId)) {
                SimpleSem s = (SimpleSem) sess.getSem(unitedTypeName, 156);
                if (s == null) {
                    // The first handle for a category creates its 156 node with a fresh object id
                    // and sets type 51 without checking.
                    s = sess.addSem(unitedTypeId, 156, sess.getNextFreeObjectId());
                    sess.setTypeNoCheck(s.getEntry(), 51);
                }
                // Field and entry both equal the handle, so remove can rebuild this exact
                // SimpleSem to delete it.
                sess.addSem(s.getEntry(), handle, handle);
            }
        }

        return rootId;
    }

    @Override
    public void remove(Session sess, SimpleSem s) {
        int rootId = s.getEntry();
        // Each united category's 156 node loses the link that add hung under it for this handle.
        restore(sess, rootId);
        for (String unitedTypeName : getAllNames()) {
            SimpleSem parents = (SimpleSem) sess.getSem(unitedTypeName, 156);
            if (parents != null) {
                sess.removeSem(new SimpleSem(parents.getEntry(), s.getHandle(), s.getHandle()));
                // Once the last link is gone the node is deleted, so the next add recreates it.
                if (sess.getChildren(parents.getEntry()).isEmpty()) {
                    sess.removeSem(parents);
                }
            }
        }
        // Children of the root go before the root sem itself.
        for (SimpleSem sem : sess.getChildren(rootId)) {
            sess.removeSem(sem);
        }
        sess.removeSem(s);
    }

    public TreeSet<String> getSubTypes(TypeSystem ts) throws TypeException {
        if (subTypes == null) {
            subTypes = new TreeSet<String>();

            Stack<String> toFind = new Stack<String>();
            toFind.addAll(getAllNames());
            TreeSet<String> visited = new TreeSet<String>();

            String current = null;
            while (current != null || !toFind.isEmpty()) {
                if (current == null) {
                    current = toFind.pop();
                }
                // The visited set stops cycles and repeats. For example, names {A, U} with U a
                // union of {B, A} yield {A, B}.
                if (!visited.add(current)) {
                    current = null;
                    continue;
                }

                TypeDef td = ts.getTypeDef(current);
                if (td == null) {
                    throw new TypeException("unknown type '" + current + "' found in the type system '" + ts.getName() + "'");
                } else {
                    if (td.isUnion()) {
                        toFind.addAll(td.getUnitedEntryDataNames());
                    } else {
                        subTypes.add(current);
                    }
                }

                current = null;
            }
        }

        return subTypes;
    }

    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        // Child sems are not checked; the list comes back unchanged, so nothing is left for later
        // entries to reject.
        return sems;
    }

    /** accepts exactly one child of a known subtype without field name, all other children are marked wrong */
    @Override
    public RecordUnit check(Session sess, RecordUnit ru, TypeSystem ts) {
        // With no children nothing is accepted and no error string is set.
        boolean found = false;

        for (RecordUnit child : ru.getChildren()) {
            child.setQualifierId(getQualifierId());
            child.setRequiredTypeName(ru.getTypeName());

            if (!containsName(child.getTypeName())) {
                ru.setErrorString("Unknown subtype found");
                ru.addWrong(child);
            } else {
                if (child.getFieldName() != null && !child.getFieldName().isEmpty()) {
                    ru.setErrorString("Invalid field in production");
                    ru.addWrong(child);
                } else {
                    // For two unnamed children X and Y of listed types, X is accepted and Y marked
                    // wrong. Each wrong child overwrites the error string, so only the last reason
                    // remains.
                    if (found) {
                        ru.setErrorString("Multiple productions found");
                        ru.addWrong(child);
                    } else {
                        ru.addCorrect(child);
                        found = true;
                    }
                }
            }
        }

        // Every child has now been sorted as correct or wrong, so the unknown list is cleared.
        ru.setUnknown(new ArrayList<RecordUnit>());

        return ru;
    }
}
