package concise.core.memory;

import concise.core.DeserializationException;
import concise.core.Serializable;
import concise.session.Session;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import tools.MyUtils;

/**
 * Semantic values can be used to keep structured data. This class provides methods to
 * handle data structures that conform to a specific schema. A schema is defined by:
 * <ul>
 * <li>a set of handles (objectIds that identify information records)</li>
 * <li>a set of fields (objectIds that represent attributes)</li>
 * <li>a set of entries (objectIds that represent values)</li>
 * <li>a set of relations that map handle, field pairs on entries</li>
 * </ul>
 * So basically everything is stored in TreeMap entries. Data can be read or manipulated
 * easily by the reference [handle:Integer, field:Integer]. This is functionally comparable
 * with queries to a relational database, or to the association structure in object-oriented
 * programming, where [handle] references an object (friendly name), fields reference properties
 * or methods (friendly names) and entries refers to a concrete implementation (friendly name).
 * <br/>
 * To store/load data, some methods for string serialization are provided. Whereas the primary
 * serialization schema is very small and compact for saving, there is also some "debug" schema
 * that provides some more easy to read information for the output on the commandline.
 */
public class SemanticMemory implements Externalizable, Serializable {

    /** Simple output mode (<code>mode==0</code> simple output: one-liner, compressed*/
    public static final int OUTPUT_SIMPLE=0;
    /** Full output mode <code>mode==1</code>: multi-lines (shifted tree structure)*/
    public static final int OUTPUT_FULL=1;  
    /** handle -> (field -> entry) relations of this memory. */
        private TreeMap<Integer,TreeMap<Integer,Integer>> entries;
    
    /**
     * Listeners are called synchronously in the order they were registered. readExternal fires no
     * events, while deserialize fires semAdded for every triple it adds.
     */
    private ArrayList<SemanticMemoryListener> smls;
    /** if turned true, this memory class will produce detailed debugging outputs */
    private boolean debug=false;
    /** 
     * we need to keep track of all utilized object-ids. Otherwise, when repeatedly
     * using sets of objects (e.g. keeping concise definitions in seperate files), we 
     * need to manually obtain a database of reassigned objects - which would be to fragile
     */
    private int nextFreeId;
    //
    // constructors and data set up
    //
    /** create a new empty (otherwise unspecified) semantic memory. */
    public SemanticMemory() {
        entries=new TreeMap<Integer,TreeMap<Integer,Integer>>();
        smls=new ArrayList<SemanticMemoryListener>();
        // ids 0-999 are left for special use
        nextFreeId=1000;
    }
    /** create a new semantic memory with distinct semantic values. */
    public SemanticMemory(ArrayList<SimpleSem> sems) {
        this();
        for (SimpleSem s:sems)
            add(s);
    }
    
    /** get a new free Id for objects. */
    public int allocateNextFreeObjectId() {
        // Returns the current value and then advances the counter, so two calls never hand out the
        // same id. Because add and readExternal raise nextFreeId past every id they see, a fresh
        // id also never collides with ids already stored.
        return nextFreeId++;
    }    
    /** peek at the id following the next free object id. */
    public int peekNextFreeObjectId() {
        return nextFreeId+1;
    }
    
    /**
     * add a single entry to a handle, field tuple. We only allow one entry for pair of
     * references, a first set entry is overwritten by any subsequent call referring to
     * the reference. The object will be added if its not already there. The semantic
     * triple reference carrying the former entry will be returned if a formerly existing
     * object was overwritten.
     * 
     * @param handle the handle id
     * @param field the field id
     * @param entry the new entry id  
     * @return the formerly contained entry id
     */
    public Sem add(int handle, int field, int entry) {
        // Builds a SimpleSem, so a replaced entry comes back as that new object with its entry
        // changed to the old value.
        return add(new SimpleSem(handle,field,entry));
    }

    /** bulk add of semantic triple references */
    public Sem add(Sem s) {
        // Any Sem that is not a SimpleSem is cast to SemSequence, so other subtypes throw a
        // ClassCastException.
        if (s instanceof SimpleSem)
            return add((SimpleSem)s);
        SemSequence ss=(SemSequence)s;
        int[] handles=ss.getHandles();
        int handle=0;
        // run through nested structure of handles
        handle=handles[0];
        // Each step follows handle.handles[i] to its entry and uses that entry as the next handle.
        // A missing link is created with a freshly allocated id. For example, with handles
        // [10,20,30] on an empty memory, the walk stores 10.20→x, then x.30→y, and finally
        // y.field→entry.
        for (int i=1;i<handles.length;i++) {
            s=getSem(handle,handles[i]);
            if (s==null) {
                SimpleSem created=new SimpleSem(handle, handles[i], allocateNextFreeObjectId());
                add(created);
                s=created;
            }
            handle=s.getEntry();
        }
        // The return is always null, even when the last step replaced an existing entry.
        add(handle, ss.getField(), ss.getEntry());
        return null;
    }

    /**
     * basic add procedure for semantic triples. 
     * 
     * @param s the object to be added
     * @return the formerly contained entry id, if a value was overwritten
     */
    public SimpleSem add(SimpleSem s) {
        // An identical triple is ignored. It gives no listener events and returns null, the same
        // result as adding a new pair, so a null return does not tell the two cases apart.
        if (s==null || contains(s))
            return null;
        int handle=s.getHandle();
        TreeMap<Integer,Integer> row=entries.get(handle);
        if (row==null) {
            row=new TreeMap<Integer,Integer>();
            // nextFreeId is raised only for a handle that has no row yet. An existing row's handle
            // was already counted when that row was first created by add.
            nextFreeId=Math.max(nextFreeId,handle+1);
        }
        Integer oldentry=row.put(s.getField(),s.getEntry());
        // Every id that is stored moves nextFreeId past it. For example, with nextFreeId 1000,
        // adding 5.1→1500 sets it to 1501.
        nextFreeId=Math.max(nextFreeId,s.getField()+1);
        nextFreeId=Math.max(nextFreeId,s.getEntry()+1);
        if (debug) 
            if (oldentry==null)
                System.out.println("SM:"+s.getHandle()+"-"+s.getField()+"->"+s.getEntry()+" added.");
            else
                System.out.println("SM:"+s.getHandle()+"-"+s.getField()+"->"+s.getEntry()+" added, old entry:"+oldentry);
            
        // put must come after the row is filled, because a new row is not yet part of entries.
        entries.put(handle,row);
        for (SemanticMemoryListener sml:smls)
            sml.semAdded(new SemanticMemoryEvent(this,s));
        // The caller's object is reused as the return value, with its entry overwritten by the
        // replaced entry. Listeners that received this same object in semAdded will see the old
        // entry from then on.
        if (oldentry!=null) {
            s.setEntry(oldentry);
            return s;
        }
        return null;
    }
    
    /** 
     * save the semantic memory to a certain file. Notification: if the
     * associated file already contains a semantic memory previously saved,
     * will be overwritten.
     * 
     * @param fileName the file to save the semantic memory to
     * @throws IOException if anything got wrong in reading or writing
     * 
     */
    public void save(String fileName) throws IOException {
        // memorySaved is fired only after writeFile returns. If the write fails, no event is sent.
        MyUtils.writeFile(fileName,serialize(),false);
        for (SemanticMemoryListener sml:smls)
            sml.memorySaved(new SemanticMemoryEvent(this,null));
    }

    /** 
     * load the semantic memory from existing file into a new semantic memory
     * object.
     * @param fileName the file to load the semantic memory from
     * @return a new semantic memory that is based on the given file content
     * @throws IOException if anything got wrong in reading or writing
     */
    public static SemanticMemory load(String fileName) throws IOException {
        SemanticMemory sm=new SemanticMemory();
        sm.reload(fileName);
        return sm;
    }

    /** 
     * reload the semantic memory from a given file. If no such file is present,
     * an empty file will be created. 
     * 
     * @param fileName the file to reload the semantic memory from
     * @throws IOException if anything got wrong in reading or writing
     */
    public void reload(String fileName) throws IOException {
        // The previous content is dropped, but nextFreeId is not reset; it is only raised past the ids read.
        entries=new TreeMap<Integer,TreeMap<Integer,Integer>>();
        if (!(new File(fileName)).exists())
            MyUtils.writeFile(fileName,"",false);
        String[] arr=MyUtils.readFile(fileName);
        for (String s:arr) {
            int bind=0,eind=0; 
            eind=s.indexOf(":",bind);
            int handle=Integer.parseInt(s.substring(bind,eind));
            nextFreeId=Math.max(nextFreeId,handle+1);
            TreeMap<Integer,Integer> row=new TreeMap<Integer,Integer>();
            bind=eind+1;
            /**
             * invalid entry Ids (external substitution objects) have ids < 0; they
             * are renumbered with a negative counter per line.  
             */  
            int invalidIdCount=-1;
            // Each line has the form handle:field=entry,field=entry. Pairs are read up to the next
            // comma, or up to the end of the line for the last pair.
            while (bind<s.length()) {
                eind=s.indexOf(",",bind);
                if (eind==-1)
                    eind=s.length();
                int ind2=s.indexOf("=",bind);
                int field=Integer.parseInt(s.substring(bind,ind2));
                int entry=Integer.parseInt(s.substring(ind2+1,eind));
                // Negative entries are renumbered -1, -2, … from the start of each line,
                // independent of their stored value. For example, "5:1=-7,2=-7" becomes 1=-1,
                // 2=-2, and the next line starts again at -1.
                if (entry<0) 
                    entry=invalidIdCount--; // invalid IDs are negatively counted
                row.put(field,entry);
                nextFreeId=Math.max(nextFreeId,field+1);
                nextFreeId=Math.max(nextFreeId,entry+1);
                bind=eind+1;
            }
            entries.put(handle,row);
        }
        for (SemanticMemoryListener sml:smls)
            sml.memoryReloaded(new SemanticMemoryEvent(this,null));
    }
    
    public void addSemanticMemoryListener(SemanticMemoryListener sml) {
        smls.add(sml);
    }

    public void removeSemanticMemoryListener(SemanticMemoryListener sml) {
        smls.remove(sml);
    }
    
    //
    // data access methods
    //
    
    /** get the relational entry from the correspondent handle and field. */
    public Integer getEntry(int handle,int field) {
        TreeMap<Integer,Integer> row=entries.get(handle);
        if (row!=null)
            return row.get(field);
        return null;
    }
    /** get the relational entry from the correspondent handle and field. null if 
     *  it doesn't exist. */
    public Sem getSem(int[] handles,int field) {
        // A single handle is a plain lookup and returns a SimpleSem, not a SemSequence.
        if (handles.length==1)
            return getSem(handles[0],field);
        int handle=handles[0];
        for (int i=1;i<handles.length;i++) {
            Sem s=getSem(handle,handles[i]);
            if (s==null)
                return null;
            handle=s.getEntry();
        }
        // The returned SemSequence keeps the handle path as given, not the resolved final handle.
        SimpleSem s=getSem(handle,field);
        if (s!=null)            
            return new SemSequence(handles,field,s.getEntry());
        else
            return null;
    }
    /** get the relational entry from the correspondent handle and field. null if 
     *  it doesn't exist. */
    public SimpleSem getSem(int handle,int field) {
        TreeMap<Integer,Integer> row=entries.get(handle);
        if (row!=null) {
            Integer entry=row.get(field);
            if (entry!=null)
                return new SimpleSem(handle,field,entry);
        }
        return null;
    }
    /** remove a semantic triple entry from the database*/
    public Sem remove(int handle,int field,int entry) {
        return remove(new SimpleSem(handle,field,entry));
    }

    /** bulk remove a semantic triple entry from the database*/
    public Sem remove(Sem s) {
        if (s instanceof SimpleSem)
            return remove((SimpleSem)s);
        SemSequence ss=(SemSequence)s;
        int[] handles=ss.getHandles();
        int handle=0;
        // run through nested structure of handles
        handle=handles[0];
        for (int i=1;i<handles.length;i++) {
            s=getSem(handle,handles[i]);
            if (s==null)
                return null;
            handle=s.getEntry();
        }
        s=remove(handle,ss.getField(), ss.getEntry());
        if (s!=null)
            return ss;
        else
            return null;
    }
    /** remove a semantic triple entry from the database*/
    public SimpleSem remove(SimpleSem s) {
        if (s==null)
            return null;
        int handle=s.getHandle();
        TreeMap<Integer,Integer>  row=entries.get(handle);
        if (row!=null) {
            int field=s.getField();
            Integer foundentry=row.get(field);
            // Removal needs the stored entry to match. A triple with the right handle and field
            // but a different entry leaves the row untouched and returns null.
            if (foundentry!=null && foundentry.equals(s.getEntry())) {
                row.remove(Integer.valueOf(s.getField()));
                if (debug)
                    System.out.println("SM:"+s.getHandle()+":"+s.getField()+":"+s.getEntry()+" removed.");
                // Empty rows are dropped, so every row left in entries has at least one field.
                // serialize, toString and matlabExport rely on this when they trim the last
                // separator.
                if (row.isEmpty())
                    entries.remove(Integer.valueOf(handle));
                for (SemanticMemoryListener sml:smls)
                    sml.semRemoved(new SemanticMemoryEvent(this,s));
                return s;
            }
        }
        return null;
    }

    /** is there any handle with the given id?*/
    public boolean containsHandle(int handle) {
        return entries.containsKey(handle);
    }
    /** is there any field with the given id?*/
    public boolean containsField(int fieldId) {
        for (int handle:entries.keySet()) {
            TreeMap<Integer,Integer> row=entries.get(handle);
            if (row.containsKey(fieldId))
                return true;
        }
        return false;
    }
    /** is there any entry with the given id?*/
    public boolean containsEntry(int entryId) {
        for (int handle:entries.keySet()) {
            TreeMap<Integer,Integer> row=entries.get(handle);
            if (row.containsValue(entryId))
                return true;
        }
        return false;
    }
    /** is the given id used as handle, field or entry?*/
    public boolean containsObject(int objectId) {
        // This is a linear scan over all rows and their values, as are containsField,
        // containsEntry and findParents.
        for (int handle:entries.keySet()) {
            if (handle==objectId)
                return true;
            TreeMap<Integer,Integer> row=entries.get(handle);
            if (row.containsKey(objectId))
                return true;
            if (row.containsValue(objectId))
                return true;
        }
        return false;
    }
    /** is the given triple contained?*/
    public boolean contains(int handle,int field, int entry) {
        TreeMap<Integer,Integer>  row=entries.get(handle);
        if (row!=null) {
            Integer e=row.get(field);
            if (e!=null && e.intValue()==entry)
                return true;
        }
        return false;
    }
    /** is the given (possibly nested) sem contained?*/
    public boolean contains(Sem s) {
        if (s!=null) {
            if (s instanceof SimpleSem)
                return contains(((SimpleSem)s).getHandle(),s.getField(),s.getEntry());
            SemSequence ss=(SemSequence)s;
            int[] handles=ss.getHandles();
            int handle=0;
            // run through nested structure of handles
            handle=handles[0];
            for (int i=1;i<handles.length;i++) {
                s=getSem(handle,handles[i]);
                if (s==null)
                    return false;
                handle=s.getEntry();
            }
            return contains(handle,ss.getField(),ss.getEntry());
        }
        else
            return false;
    }
    /** is the given sem contained?*/
    public boolean contains(SimpleSem s) {
        if (s!=null)             
            return contains(s.getHandle(),s.getField(),s.getEntry());
        else
            return false;
    }

    /** retrieve all relations following the given handle id. */
    public ArrayList<SimpleSem> getChildren(int handle) {
        TreeMap<Integer,Integer> row=entries.get(handle);
        ArrayList<SimpleSem> childern=new ArrayList<SimpleSem>();
        if (row!=null) {
            for (int field:row.keySet()) {
                SimpleSem s=new SimpleSem(handle,field,row.get(field));
                childern.add(s);
            }
        }
        return childern;
    }
    /** retrieve the fields following the given handle id. */
    public ArrayList<Integer> getChildFields(int handle) {
        TreeMap<Integer,Integer> row=entries.get(handle);
        if (row!=null)
            return new ArrayList<Integer>(row.keySet());
        return new ArrayList<Integer>();
    }
    /** retrieve the entries following the given handle id. */
    public ArrayList<Integer> getChildEntries(int handle) {
        TreeMap<Integer,Integer> row=entries.get(handle);
        ArrayList<Integer> childern=new ArrayList<Integer>();
        if (row!=null) {
            for (int field:row.keySet())
                childern.add(row.get(field));
        }
        return childern;
    }

    /** retrieve all relations following the given handle id with an omitting field filter */
    public ArrayList<SimpleSem> getChildren(int handle, int[] omittedFields) {
        TreeSet<Integer> omit=new TreeSet<Integer>();
        for (int i:omittedFields)
            omit.add(i);
        TreeMap<Integer,Integer> row=entries.get(handle);
        ArrayList<SimpleSem> childern=new ArrayList<SimpleSem>();
        if (row!=null) {
            for (int field:row.keySet()) {
                if (!omit.contains(field)) {
                    SimpleSem s=new SimpleSem(handle,field,row.get(field));
                    childern.add(s);
                }
            }
        }
        return childern;
    }

    /** find parental relations where the given object is referred */
    public ArrayList<SimpleSem> findParents(int entry) {
        ArrayList<SimpleSem> parents=new ArrayList<SimpleSem>();
        for (int handle:entries.keySet()) {            
            TreeMap<Integer,Integer> row=entries.get(handle);
            for (int field:row.keySet()) {
                // The Integer returned by get is unboxed here, so this compares values, not
                // references.
                if (row.get(field)==entry){
                    parents.add(new SimpleSem(handle,field,entry));
                }
            }
        }
        return parents;        
    }

    /** retrieve all object ids, that are contained in the memory as handles, fields or entries */
    public TreeSet<Integer> getAllObjectIds() {
        TreeSet<Integer> ids=new TreeSet<Integer>();
        ids.addAll(entries.keySet());
        for (TreeMap<Integer,Integer> row:entries.values()) {
            ids.addAll(row.keySet());
            ids.addAll(row.values());
        }
        return ids;
    }
    /** get a list of all semantic sems within this memory */
    public ArrayList<SimpleSem> getSems() {
        ArrayList<SimpleSem> sems=new ArrayList<SimpleSem>();
        for (int handle:entries.keySet()) {
            TreeMap<Integer,Integer> row=entries.get(handle);
            for (int field:row.keySet()) 
                sems.add(new SimpleSem(handle,field,row.get(field)));
        }
        return sems;
    }

    /** retrieve all entries following the given handle id - multi-level search recursive */
    public ArrayList<SimpleSem> getRecord(int handle) {
        return getRecord(handle,false);
    }
    /** retrieve all entries following the given handle id - multi-level search recursive */
    public ArrayList<SimpleSem> getRecord(int handle, boolean noTypes) {
        ArrayList<SimpleSem> record=new ArrayList<SimpleSem>();
        Stack<Integer> toProcess=new Stack<Integer>();
        Stack<Integer> processed=new Stack<Integer>();
        // Depth-first walk that uses an explicit stack instead of recursion. The processed check
        // stops cycles from looping forever, and each handle's row is listed at most once.
        do {
            if (!processed.contains(handle)) {
                TreeMap<Integer,Integer> row=entries.get(handle);
                if (row!=null) {
                    for (int field:row.keySet()) {
                        // field 1 holds the type
                        if (noTypes && field==1)
                            continue;
                        int entry=row.get(field);
                        record.add(new SimpleSem(handle,field,entry));
                        // Every entry is pushed, including ids with no row of their own. Those
                        // simply add nothing when popped.
                        toProcess.push(entry);
                    }
                }                
                processed.push(handle);
            }
            if (toProcess.isEmpty()) break;
            handle=toProcess.pop();
        } while (true);
        return record;
    }
    /** 
     * retrieve the nodes that are reached more than once when walking down from the
     * given handle (multi-referenced targets).
     */
    public TreeSet<Integer> findMultiTargets(int handle, int[] omitNodes, boolean noTypes, boolean noExternal, boolean noLeaves) {
        TreeSet<Integer> circles=new TreeSet<Integer>();
        Stack<Integer> toProcess=new Stack<Integer>();
        TreeSet<Integer> processed=new TreeSet<Integer>();
        TreeSet<Integer> omit=new TreeSet<Integer>();
        // Omitted nodes are marked as processed in advance, so they are never expanded and, being
        // in omit, never reported.
        if (omitNodes!=null)            
            for (int i:omitNodes) {
                processed.add(i);
                omit.add(i);
            }
        TreeMap<Integer,Integer> row;
        // A handle popped again after it was expanded counts as reached more than once. It is
        // reported unless it is an omitted node; or noLeaves is set and the handle either has no
        // row or only field 1; or noExternal is set and the id is at most 0.
        do {
            row=entries.get(handle);
            if (!processed.contains(handle)) {
                if (row!=null) {
                    for (int field:row.keySet()) {                      
                        if (noTypes && field==1)
                            continue;
                        int entry=row.get(field);
                        toProcess.push(entry);
                    }
                }
                processed.add(handle);
            }
            else {
                // so we already met this handle? Probably a multi-reference node?
                if (   !omit.contains(handle) // don't stop at omitNodes
                    && (!noLeaves || (row!=null && (row.size()>1 || row.keySet().iterator().next()!=1))) // leaf(literal)-nodes are omitted optionally
                    && (!noExternal || handle>0) // external nodes are omitted optionally
                   )
                    circles.add(handle);
                
            }
            if (toProcess.isEmpty()) break;
            handle=toProcess.pop();
        } while (true);
        return circles;
    }
    /** 
     * retrieve all entries following the given handle id - multi-level search recursive. This 
     * method has <i>flattening</i> effect: rows with more than maxChild children are not
     * expanded (except the root), nor are rows deeper than maxDepth.
     * 
     */
    public ArrayList<SimpleSem> getActiveRecord(Session sess, int viewId, int handle, boolean onlyNonSilent, boolean onlyActive, int maxChild, int maxDepth) {
        ArrayList<SimpleSem> record=new ArrayList<SimpleSem>();
        Stack<Integer> toProcess=new Stack<Integer>();
        Stack<Integer> toProcessDepth=new Stack<Integer>();
        Stack<Integer> processed=new Stack<Integer>();
        // root is cleared by the first row that actually gets expanded. If the start handle is
        // filtered out as silent or inactive, the next expanded row is exempt from maxChild
        // instead.
        boolean root=true;
        int depth=0;
        do {
            if (!processed.contains(handle)) {
                if ((!onlyNonSilent || !sess.getWorkspace().isSilentNode(viewId, handle)) &&
                    (!onlyActive || sess.getWorkspace().isActiveNode(viewId, handle))) {
                    TreeMap<Integer,Integer> row=entries.get(handle);
                    // Negative maxChild or maxDepth turns that limit off. A row that fails either
                    // limit still gets marked as processed, so it is not expanded on a later visit
                    // either.
                    if (row!=null && 
                            // flood-limit: only the root may exceed maxChild entries
                            (maxChild<0 || root || row.size()<=maxChild) &&
                            (maxDepth<0 || depth<=maxDepth)) {
                        depth++;
                        for (int field:row.keySet()) {
                            int entry=row.get(field);
                            record.add(new SimpleSem(handle,field,entry));
                            // Field 1 triples are listed but their entries are never followed.
                            if (field!=1) {
                                toProcess.push(entry);
                                toProcessDepth.push(depth);
                            }
                        }
                        root=false;
                    }
                }                
                // Handles rejected by the silent or active filter are also marked processed, so
                // they are skipped on every later visit.
                processed.push(handle);
            }
            if (toProcess.isEmpty()) break;
            handle=toProcess.pop();
            // Each popped entry takes the depth of its parent plus one. For example, with maxDepth
            // 1 the rows of the start handle (depth 0) and of its children (depth 1) are expanded,
            // but grandchildren (depth 2) are not.
            depth=toProcessDepth.pop();
        } while (true);
        return record;
    }
    /** get all handles that exist in the semantic memory */
    public ArrayList<Integer> getHandles() {
        return new ArrayList<Integer>(entries.keySet());
    }
    /** get all fields that can be found in the semantic memory */
    public ArrayList<Integer> getFields() {
        TreeSet<Integer> s=new TreeSet<Integer>();
        for (int handle:entries.keySet())
            s.addAll(entries.get(handle).keySet());
        return new ArrayList<Integer>(s);
    }
    /** get all entries that exist in the semantic memory */
    public ArrayList<Integer> getEntries() {
        TreeSet<Integer> s=new TreeSet<Integer>();
        for (int handle:entries.keySet())
            s.addAll(entries.get(handle).values());
        return new ArrayList<Integer>(s);
    }
    
    //
    // string serialization
    //

    /** 
     * serialize the map, each handle within one line, the entries for that handle are ","-
     * separated (in sorted order of the fields). The schema for serialization of the 
     * triples looks like:      
     * <p>
     * <pre>
     *    SM            -> handle:entries_of_handle
     *    entries_of_h  -> field=entry,entries_of_h | field=entry,EOL
     *    EOL           -> [EndOfLine]
     * </pre>
     * </p>
     *     
     * @return a string serialized version of the semantic memory
     */
    public String serialize() {
        if (!entries.isEmpty()) {
            StringBuilder b=new StringBuilder();            
            for (int handle:entries.keySet()) {
                TreeMap<Integer,Integer> row=entries.get(handle);
                b.append(handle).append(":");
                for (int field:row.keySet()) 
                    b.append(field).append("=").append(row.get(field)).append(",");
                // Replaces the trailing comma of the row with a line break. For example,
                // {5:{1=7,2=9}} gives "5:1=7,2=9\n".
                b.replace(b.length()-1,b.length(),"\n");
            }
            // Drops the final line break, so the text has no trailing newline.
            return b.substring(0,b.length()-1).toString();
        }
        else
            return "";
    }
    /** 
     * alternative de-serialization into an empty instance of this
     * @param s the serialized input string.
     * @see #serialize()
     */
    public void deserialize(String s) throws DeserializationException {
        // Triples are merged through add, so existing content stays, nextFreeId rises and
        // listeners fire. Lines before a failing line remain added.
        StringTokenizer tok=new StringTokenizer(s,"\n");
        while (tok.hasMoreTokens()) {
            String line=tok.nextToken();
            // Splitting on ':', '=' and ',' yields the handle first, then alternating field and
            // entry tokens. An odd count or a non-number ends up in the catch block.
            StringTokenizer tok2=new StringTokenizer(line,":=,");
            try {
                int handle=Integer.parseInt(tok2.nextToken());
                while (tok2.hasMoreTokens()) 
                    add(handle,Integer.parseInt(tok2.nextToken()),Integer.parseInt(tok2.nextToken()));
            }
            catch (Exception ex) {
                // The cause is replaced by the failing line, so the original exception is not
                // carried along.
                throw new DeserializationException(this,line);
            }
        }        
    }
    /**
     * the static method for deserialization, if no constructor is at hand. If some problems
     * arrive during the deserialization, any exception thrown by the applied low-level methods
     * will be translated into a DeserializationException. 
     * 
     * @param s the serialized input string.
     * @return a SemanticMemory instance, based on the given serialized string
     * 
     * @see #serialize()
     */
    public static SemanticMemory create(String s) throws DeserializationException {
        SemanticMemory sm=new SemanticMemory();
        sm.deserialize(s);
        return sm;
    }

    @Override
    public String toString() {
        return toString(OUTPUT_FULL);
    }

    public String toString(int mode) {
        if (!entries.isEmpty()) {
            // maxId shows nextFreeId, the next id that allocateNextFreeObjectId will hand out, not
            // the largest id stored.
            StringBuffer b=new StringBuffer("Semantic Memory: (maxId:"+nextFreeId+")\n");
            String shift="";
            for (int handle:entries.keySet()) {
                TreeMap<Integer,Integer> row=entries.get(handle);
                String hs=objectToString(handle);
                if (mode==OUTPUT_SIMPLE)
                    b.append("[");
                else
                if (mode==OUTPUT_FULL) {
                    // In full mode, following fields are indented by the width of the handle's
                    // name, so they line up under the first field.
                    shift="";
                    for (int i=0;i<hs.length();i++)
                        shift+=" ";
                }
                b.append(hs);
                if (debug)
                    b.append("(").append(handle).append(")");
                if (mode==OUTPUT_SIMPLE)
                    b.append(":");
                for (int field:row.keySet()) {
                    if (mode==OUTPUT_FULL)
                        b.append(".");
                    b.append(objectToString(field));
                    if (debug)
                        b.append("(").append(field).append(")");
                    b.append("=");
                    int entry=row.get(field);
                    b.append(objectToString(entry));
                    if (debug)
                        b.append("(").append(row.get(field)).append(")");
                    if (mode==OUTPUT_SIMPLE)
                        b.append(",");
                    else
                    if (mode==OUTPUT_FULL) 
                        b.append("\n").append(shift);
                    
                }
                // Simple mode swaps the trailing comma for "]\n". Full mode cuts the last indent,
                // which is hs.length() spaces, and keeps its line break. For example, with hs
                // "abc" the ending "\n   " becomes "\n". The final substring then drops that
                // break.
                if (mode==OUTPUT_SIMPLE) 
                    b=b.replace(b.length()-1,b.length(),"]\n");
                else
                    b=b.replace(b.length()-hs.length(),b.length(),"");
            }
            return b.substring(0,b.length()-1).toString();
        }
        else
            return "Semantic Memory: empty.";
    }
    
    private String objectToString(int objectId) {
        // Positive ids are resolved as names. Zero and negative ids are treated as external
        // objects.
        if (objectId>0) 
            return Session.getInstance().getName(objectId);
        else
            return Session.getInstance().getExternal(objectId).serialize();
    }

    /**
     * fast matrix exporter for sparse matrix. Exported matrix is assigned to
     * a variable named 'SM' at the matlab side
     */
    public String matlabExport() {
        if (!entries.isEmpty()) {
            StringBuilder h=new StringBuilder();
            StringBuilder f=new StringBuilder();
            StringBuilder e=new StringBuilder();
            for (int handle:entries.keySet()) {
                TreeMap<Integer,Integer> row=entries.get(handle);
                for (int field:row.keySet()) {
                    h.append(handle).append(",");
                    f.append(field).append(",");
                    e.append(row.get(field)).append(",");
                }
            }
            // Three parallel lists of equal length, giving row (handle), column (field) and value
            // (entry) for each triple.
            return "SM=sparse(["+h.substring(0,h.length()-1)+
                      "],["+f.substring(0,f.length()-1)+
                      "],["+e.substring(0,e.length()-1)+"]);";
        }
        else
            return "SM=[];";
    }

    //
    // externalizable methods - for efficient IO 
    //
    
    public void writeExternal(ObjectOutput out) throws IOException {
        // Layout: row count, then for each row its handle, its size and its field/entry pairs.
        // readExternal reads exactly this order, so both methods have to change together.
        out.writeInt(entries.size());
        for (int handle:entries.keySet()) {
            out.writeInt(handle);
            TreeMap<Integer,Integer> row=entries.get(handle);
            out.writeInt(row.size());
            for (int field:row.keySet()) {
                out.writeInt(field);
                out.writeInt(row.get(field));
            }
        }
    }
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int n=in.readInt();
        entries=new TreeMap<Integer, TreeMap<Integer,Integer>>();
        for (int i=0;i<n;i++) {
            int handle=in.readInt();
            // Like add, every id read raises nextFreeId past it. The counter is only raised, never
            // reset.
            nextFreeId=Math.max(nextFreeId,handle+1);
            int s=in.readInt();
            TreeMap<Integer,Integer> row=new TreeMap<Integer,Integer>();
            for (int j=0;j<s;j++) {
                int field=in.readInt();
                nextFreeId=Math.max(nextFreeId,field+1);
                int entry=in.readInt();
                nextFreeId=Math.max(nextFreeId,entry+1);
                row.put(field,entry);
            }
            entries.put(handle, row);
        }
    }
    
    /**
     * Reads into a fresh instance, so nextFreeId begins at 1000 before it is raised by the ids
     * read.
     */
    public static SemanticMemory create(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        SemanticMemory sm=new SemanticMemory();
        sm.readExternal(ois);
        return sm;
    }
    
}
