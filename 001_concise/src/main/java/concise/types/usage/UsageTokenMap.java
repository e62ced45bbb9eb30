package concise.types.usage;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class represents a mapping between String values to UsageTokens.
 *
 * @param <T> the UsageToken that will be stored by the use of keys
 */
public class UsageTokenMap<T extends UsageToken> extends UsageToken implements Iterable<T> {

    /**
     * If the class is registered.
     */
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(UsageTokenMap.class, 57);
    /**
     * The private mapping between the String values and the generic UsageTokens
     */
    private TreeMap<String, T> tokens;

    /**
     * Constructor. Creates an empty UsageTokenMap.
     */
    public UsageTokenMap() {
        // A TreeMap keeps keys sorted, so keySet, values, iteration, toString and the order in
        // which add stores children all follow ascending key order. A null key makes put throw.
        tokens = new TreeMap<String, T>();
    }

    /**
     * Getter. Gets all the stored values.
     * @return The TreeMap that represent the actual storing places of the data
     */
    public TreeMap<String, T> getAll() {
        // Hands out the live map, not a copy, so changes made through it change this token.
        return tokens;
    }

    /**
     * Setter. Sets the TreeMap storing space.
     * @param t the TreeMap that represent the actual storing places of the data
     */
    public void set(TreeMap<String, T> t) {
        // Replaces the backing map by reference, so the caller's map is shared from then on.
        // Passing null makes every later call throw.
        this.tokens = t;
    }

    /**
     * Put. Adds or replaces a specified value in the key
     * @param k the specified key
     * @param t the value to be stored in the key section
     */
    public void put(String k, T t) {
        // A key that is already present has its old value replaced.
        tokens.put(k, t);
    }

    /**
     * Returns the value of the specified key.
     * @param k The key in which section we want get the data from
     * @return The data stored in this section
     */
    public T get(String k) {
        return tokens.get(k);
    }

    /**
     * Tells us if the map is empty or not
     * @return true if the tokens TreeMap is empty
     */
    public boolean isEmpty() {
        return tokens.isEmpty();
    }

    /**
     * Returns the size of this map
     *
     * @return the size of this map
     */
    public int size() {
        return tokens.size();
    }

    /**
     * Returns the values in this map
     *
     * @return the values in this map as Collection<T>
     */
    public Collection<T> values() {
        return tokens.values();
    }

    /**
     * Returns the key set of this map
     *
     * @return the key set of this map
     */
    public Set<String> keySet() {
        return tokens.keySet();
    }

    /**
     * Add to database method.
     * @param sess the actual session
     * @param rootId the id of the parent object
     * @param fieldId the field id the parent uses to store this object
     * @return the id of this object in the database
     * @throws concise.types.TypeException if an error occured during the storing
     */
    public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
        // If connectToExisting gives null, no type or children are stored and null is returned.
        Integer id = connectToExisting(sess, rootId, fieldId, sess.getNextFreeObjectId());
        if (id != null) {
            setType(sess, id);
            // Each child is stored under this object's id, with the name id of its key as the
            // field id. The key is one name, also when it holds dots (a label "text.read").
            for (String k : keySet()) {
                get(k).add(sess, id, sess.getNameId(k, sess.getCurrentLangId(), sess.getCurrentAuthId()));
            }
        }
        return id;
    }

    /**
     * Getter.
     * @param sess the actual session
     * @param rootId the root of this object
     * @throws concise.types.usage.UsageException if creating or reading a contained usage token fails
     */
    public void get(Session sess, int rootId) throws UsageException {

        setRootId(rootId);
        for (SimpleSem s : sess.getChildrenExcludingType(rootId)) {

            String key = sess.getString(s.getField());

            try {

                // The class to create comes from the type id stored with the child entry, looked
                // up in UsageTokenRegistry. The cast to T is unchecked.
                int typeId = sess.getTypeId(s.getEntry());
                T data = (T) UsageTokenRegistry.getInstance(typeId);
                data.get(sess, s.getEntry());
                put(key, data);

            } catch (Exception ex) {

                // Any failure while creating or reading a child becomes a UsageException that
                // keeps only the cause's text. Entries already read stay in the map.
                throw new UsageException("Error creating the usage class:" + sess.getString(s.getEntry()) + ", cause:" + ex.toString());

            }

        }

    }

    /**
     * toString
     *
     * @return this instance in string
     */
    public String toString() {

        // One "key:value" line per entry, in key order. An empty map gives an empty string.
        String s = "";

        for (String key : keySet()) {

            s += (key + ":" + get(key) + "\n");

        }

        return s;
    }

    /**
     * Getter for the iterator on the contained UsageTokens
     * @return the iterator on the contained UsageTokens
     */
    public Iterator<T> iterator() {
        return tokens.values().iterator();
    }
}
