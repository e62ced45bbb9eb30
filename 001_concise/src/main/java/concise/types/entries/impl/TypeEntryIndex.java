package concise.types.entries.impl;

import concise.core.memory.Sem;
import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntryEquationList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.data.TypeEntryEquationData;

/** implementation of the <code>Index</code> type entry */
public class TypeEntryIndex extends TypeEntryEquationList {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryIndex.class, 165);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryIndex() {
        super(Integer.valueOf(165));
    }

    /** constructor for an valid, initialised entry*/
    public TypeEntryIndex(TypeEntryEquationData[] equs) {
        super(Integer.valueOf(165), equs);
    }

    //---------------------------------------------------------------------------
    // Accessors

    /**
     * @return      the unique identifier of this collection type entry
     */
    @Override
    public int getCollectionTypeId() {
        return 147;
    }

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        return 16;
    }

    @Override
    public int getMinimalFieldNum() {
        return 0;
    }

    @Override
    public int getMaximalFieldNum() {
        return Integer.MAX_VALUE;
    }

    //---------------------------------------------------------------------------
    // Handling methods

    /**
     * Adds the information of this typeentry into the <code>k-Mem</code>.
     * @param   sess the session the data is added to
     * @param   handle the handle ripe for this typeentry
     * @param   field the field under which this typeentry is stored
     */
    @Override
    public int add(Session sess, int handle, int field) throws TypeException {
        // An existing node at handle and field is reused, so adding twice does not create a second
        // root.
        Sem s = sess.getSem(handle, field);
        if (s == null) {
            s = sess.addSem(handle, field, sess.getNextFreeObjectId());
        }

        int rootId = s.getEntry();
        // Uses the checked setType, unlike the setTypeNoCheck call in the union add.
        sess.setType(rootId, getEntryTypeId());

        // the fields and types of the fields
        for (TypeEntryEquationData p : getAllData()) {
            // the key entries
            int targetId = sess.getSystemNameId(p.getName());            // keyName
            // An equation's name becomes the key and its value becomes the edge, both looked up as
            // system names.
            int edgeId = sess.getSystemNameId(p.getValue());             // keyTypeName

            // The key node for this pair is created only once and then shared by every index that
            // uses the same pair.
            s = sess.getSem(targetId, edgeId);
            if (s == null) {
                s = sess.addSem(targetId, edgeId, sess.getNextFreeObjectId());
            }

            // Adds a child of the root under the key with type 16, then links that child along the
            // edge to the shared key node.
            Integer entry = sess.addTypedSem(rootId, targetId, 16);
            sess.addSem(entry, edgeId, s.getEntry());
        }

        return rootId;
    }

    /**
     * Creates the information of this typeentry from the <code>k-Mem</code>.
     * @param   sess         session the restored data belongs too
     * @param   rootId      The entering point of this entry
     */
    @Override
    public void restore(Session sess, int rootId) {
        // Existing data is cleared first, so restore replaces the list instead of merging into it.
        clearAllData();

        // Reverses add. The child's field gives the name and the grandchild's field gives the
        // value; for example, root -k-> entry -T-> node reads back as k=T.
        for (SimpleSem sem : sess.getChildrenExcludingType(rootId)) {
            for (SimpleSem sem2 : sess.getChildrenExcludingType(sem.getEntry())) {
                add(new TypeEntryEquationData(sess.getName(sem.getField()),
                                              sess.getName(sem2.getField())));
            }
        }
    }

    /** removes the entries of this typeentry and their key entries from the session */
    @Override
    public void remove(Session sess, SimpleSem s) {
        // Here the root is the handle of s, unlike the union remove, which uses the entry.
        int rootId = s.getHandle();
        for (SimpleSem sem : sess.getChildren(s.getEntry())) {
            // Looks up the node for the child's field and the root, and clears that node's
            // children before removing the node itself.
            SimpleSem parents = sess.getSem(sem.getField(), rootId);
            if (parents != null) {
                for (SimpleSem sem2 : sess.getChildren(parents.getEntry())) {
                    sess.removeSem(sem2);
                }
                sess.removeSem(parents);
            }

            sess.removeSem(sem);
        }
        // s itself is removed last, after all children and key nodes.
        sess.removeSem(s);
    }
}
