package concise.core.action;

import concise.core.memory.Name;
import concise.core.memory.SemTemplate;
import concise.session.Session;
import concise.types.TypeException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * this class is used to store a list of actions 
 *
 */
public class ActionList extends Action{
    
    private ArrayList<Action> actions;
    private int lastId;

    /**
     * creates a new empty ActionList
     */
    public ActionList(){
        actions = new ArrayList<Action>();
        lastId = 0;
    }

    /**
     * returns true if the ActionList is empty
     */
    public boolean isEmpty(){
        return actions.isEmpty();
    }

    /**
     * returns the last used id number
     * @return
     */
    public int getLastId(){
        return lastId;
    }

    /**
     * increases and returns the new id number
     * @return
     */
    public int nextId(){
        // Pre-increment, so the first id handed out after construction is 1.
        return ++lastId;
    }

    public boolean add(int pos, SemTemplate s) {
        // Templates added this way always become add actions, never removals.
        actions.add(pos, new SemAction(s, false));
        return true;
    }

    public boolean add(SemTemplate s) {
        return actions.add(new SemAction(s, false));
    }

    public boolean add(int pos, ActionList a){
        actions.add(pos, a);
        return true;
    }

    public boolean add(ActionList a) {
        return actions.add(a);
    }

    public Action get(int pos){
        return actions.get(pos);
    }

    public ArrayList<Action> getAll(){
        // This returns the live internal list, so changes made through it change this ActionList.
        return actions;
    }

    public ArrayList<Action> getActions(){
        return actions;
    }
    
    public ActionList add(Session sess, Integer rootObjectId) {
        return add(sess, rootObjectId, new HashMap<Name, Integer>());
    }
    
    /**
     * returns an ActionList where '%name' handles are substituted with
     * (new) numbered ones; the resulting sems are added to the session.
     * 
     * @param sess
     * @param rootObjectId
     * @param convT
     * @return
     */
    public ActionList add(Session sess, Integer rootObjectId, HashMap<Name, Integer> convT) {
        // Nothing is stored in this list itself; the templates it holds are changed in place, and
        // the sems actually added go into the returned list.
        ActionList ret = new ActionList();
        boolean first = true;
        for (Action sa : getActions()) {
            if (sa instanceof SemAction) {
                SemTemplate temp = ((SemAction) sa).getSemTemplate();
                if (temp.isNameHandle() && temp.getHandleName().getName().startsWith("%")){
                    Name s = temp.getHandleName();
                    Integer id = convT.get(s);
                    if (id == null) {
                        // Only the first action, and only when rootObjectId is not null, takes
                        // rootObjectId as its handle. A '%name' already in convT keeps its earlier
                        // id.
                        id = first && rootObjectId != null ? rootObjectId : sess.getNextFreeObjectId();
                        convT.put(s, id);
                    }
                    // This changes the template held by this list; it is not a copy.
                    temp.setHandle(id);
                }
                else
                if (first && rootObjectId != null){
                    // A plain handle on the first action is replaced by rootObjectId as well.
                    temp.setHandle(rootObjectId);
                }
                if (temp.isNameField() && temp.getFieldName().getName().startsWith("%")){
                    Name s = temp.getFieldName();
                    Integer id = convT.get(s);
                    if (id == null) {
                        id = sess.getNextFreeObjectId();
                        convT.put(s, id);
                    }
                    temp.setField(id);
                }
                if (temp.isNameEntry() && temp.getEntryName().getName().startsWith("%")){
                    Name s = temp.getEntryName();
                    Integer id = convT.get(s);
                    if (id == null) {
                        // An entry name the session already knows reuses that id; only an unknown
                        // one gets a fresh object id.
                        id = sess.getEntry(temp); //name exists in restriction?
                        if (id == null) //...no, create a new one
                            id = sess.getNextFreeObjectId();
                        convT.put(s, id);
                    }
                    temp.setEntry(id);
                }
                // The template returned by the session is wrapped, so ret holds the stored sems,
                // not the templates from this list.
                temp = new SemTemplate(sess.addSem(temp));
                ret.add(temp);
            }
            else {
                // Every element that is not a SemAction must be an ActionList, or this cast
                // throws. Nested lists share convT, so the same '%name' gets the same id at every
                // depth. They get no root id, so the first sem of a nested list keeps its own
                // handle or gets a mapped or fresh id for its '%name'.
                ActionList al = ((ActionList) sa).add(sess, null, convT);
                ret.add(al);
            }
            // The first flag is also cleared after a nested list, so only the very first element
            // can take the root id.
            first = false;
        }
        return ret;
    }

    /**
     * checks that nameId is a type restriction with an 'op' entry
     * and returns a new, empty ActionList
     *
     * @param cs :[Session], the reference session you get the sem from 
     * @param nameId :[int], the id of the restricted handle
     * @return :[ActionList], the list of action
     */
    public static ActionList get(Session cs, int nameId) throws TypeException{
        if (!Session.getInstance().isTypeRestriction(nameId))
            throw new TypeException("The handle '" +
                    Session.getInstance().getName(nameId) +
                    "' ia not a type restriction.");
        //retrieves information about restriction's base...
        Integer baseId = cs.getEntry(nameId, 153); //153=op?
        if (baseId == null)
            throw new TypeException("Invalid type restriction 'op' is missing.");

        ActionList a = new ActionList();

        return a;
    }

    @Override
    public String toString() {
        String s = "";
        for (Action a : actions) {
            s += a.toString() + "\n";
        }
        // This drops the trailing newline; an empty list gives "".
        return s.isEmpty() ? s : s.substring(0, s.length() - 1);
    }

    @Override
    public void undo(Session s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void exec(Session s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
