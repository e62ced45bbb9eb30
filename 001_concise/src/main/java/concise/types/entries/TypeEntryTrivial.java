/*
 * Provides a type entry that carries no data: it is always valid, needs no type names, has exactly
 * zero fields, and parses, restores and unites nothing. Saving writes a single sem with a fixed
 * value, and removing deletes just that sem. Any two instances of the same concrete class are
 * equal, and its editor is an empty zero-size panel.
 */
package concise.types.entries;

import concise.core.memory.SimpleSem;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.data.TypeEntryData;
import concise.types.system.TypeSystem;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class TypeEntryTrivial extends TypeEntry {
    
    public TypeEntryTrivial(final Integer qualifierId) {
        super(qualifierId);
    }
    
    public int getCollectionTypeId() {
        return 147;
    }

    public int getEntryTypeId() {
        return 147;
    }

    public ArrayList<TypeEntryData> getAllData() {
        return new ArrayList<TypeEntryData> ();
    }
    
    @Override
    public void unite(TypeEntry entry) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public Iterator<TypeEntryData> iterator() {
        return new ArrayList<TypeEntryData>().iterator();
    }

    public String getEntryDataString(String shift) {
        return "";
    }

    @Override
    public TreeSet<String> getNeededTypeNames() {
        return new TreeSet<String>();
    }

    public int add(Session sess, int handle, int field) {
        // Every instance stores the same constant 39, since there is no data to save.
        return sess.addSem(handle, field, 39).getEntry();
    }

    @Override
    public void restore(Session sess, int rootId) {
    }

    @Override
    public void parse(String s) {
    }

   
    public void remove(Session sess, SimpleSem s) {
        sess.removeSem(s);
    }

    public int getMinimalFieldNum() {
        return 0;
    }

    public int getMaximalFieldNum() {
        return 0;
    }
    
    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats all instances of one class as equal.
        return 5;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares exact runtime classes, so instances of two different subclasses are never
        // equal.
        return obj != null && obj.getClass() == getClass();
    }

    public ArrayList<String> getAllFieldNames() {
        return new ArrayList<String>();
    }

    public RecordUnit check(Session sess, RecordUnit ruc, TypeSystem ts) {
        return ruc;
    }

    @Override
    public TypeEntryUI getEditorPanel() {
        return new TypeEntryUI(this) {

            @Override
            protected void init() {
                // A zero preferred size keeps this editor from taking space in the layout.
                setPreferredSize(new Dimension(0, 0));
            }

            // Returns a fresh instance of the same qualifier, or null if instantiation fails.
            public TypeEntry getTypeEntry() {
                TypeEntryTrivial te = null;
                try {
                    te = (TypeEntryTrivial) 
                                TypeEntryRegistry.getInstance(getQualifierId());
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                }
                return te;
            }
            
             @Override
            public void setEnabled(boolean enabled) {
             }
        };
    }

    @Override
    public TreeSet<String> checkConsistency(TypeSystem ts)
                                                        throws TypeException {
        return new TreeSet<String>();
    }

}
