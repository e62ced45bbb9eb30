/*
 * Holds an ordered list of External values and exposes it as a composite External. Elements come
 * in through the constructors or add, and are read by index, by iteration or, through getObject,
 * as a list of their plain objects. The text form interleaves each element's registry class code
 * with its own serialized text using '&', and deserialize rebuilds each element by looking its
 * code up in ExternalRegistry. Binary externalization writes a count followed by the elements, and
 * the editor is built from one nested editor per element.
 */
package concise.external.objects;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.UniqueExternal;

import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * This class represents a list of ExternalObjects.
 */
public class ExternalArray extends UniqueExternal implements Iterable<External>{
    /** Character which separates individual elements when serializing this object.*/
    public static final char SEPARATOR = '&';

    public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalArray.class, "arr");

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates an empty instance. This shall be only used by the registry.
     */
    public ExternalArray() {
        super(); arr = new ArrayList<>();
    }

    /**
     * Creates an instances of an list from the given elements.
     * @param arr
     */
    public ExternalArray(External... arr) {
        // Copies the varargs into a new ArrayList, so later add calls never write into the
        // caller's array.
        super(); this.arr = new ArrayList<>(Arrays.asList(arr));
    }

    /**
     * Creates an instances of an list from the given elements.
     * @param arr
     */
    public ExternalArray(ArrayList<External> arr) {
        super(); this.arr = new ArrayList<>(arr);
    }

    /**
     * Copy constructor.
     * @param arr
     */
    public ExternalArray(ExternalArray arr) {
        super(); this.arr = new ArrayList<>(arr.arr);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**{@inheritDoc} */
    public Object getObject() {
        // Unwraps each element with its own getObject and keeps the order, so nested arrays become
        // nested lists.
        ArrayList<Object> ol = new ArrayList<>();
        for (External e : arr)
            ol.add(e.getObject());
        return ol;
    }

    /**
     * Returns the size of the Array.
     */
    public int size(){
        return arr.size();
    }

    /**
     * Returns true if the Array is empty.
     * @return
     */
    public boolean isEmpty() {
        return arr.isEmpty();
    }
  
    /**
     * Returns the i-th element from the Array.
     * @param index
     * @return
     */
    public External get (int index) {
        return arr.get(index);
    }

    /**
     * Adds a new element into the Array.
     * @param e
     * @return
     */
    public boolean add (External e) {
        return arr.add(e);
    }

    /**
     * Returns a copy of the internal Array.
     * @return
     */
    public ArrayList<External> getAll () {
        // Returns a fresh list holding the same element references; adding to or removing from it
        // leaves this array untouched.
        return new ArrayList(arr);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExternalArray) {
            // Walks both arrays in step. Only pairs where both elements are UniqueExternal are
            // compared with equals; any other pair counts as matching, and the lengths must agree.
            int i=0;
            for (External obj : (ExternalArray)o) {
                // o still has elements after this array has run out, so o is longer.
                if (i==arr.size())
                    return false;
                External e = arr.get(i);
                if (!(e instanceof UniqueExternal) || !(obj instanceof UniqueExternal) || e.equals(obj)){
                    //can chck between UniqueExternals only
                }else
                    return false;
                i++;
            }
            // Fails if this array has elements left over that o never reached.
            return i==arr.size();
        } else if (o instanceof ArrayList) {
            int i=0;
            // Same walk against a plain ArrayList, except that any entry which is not an External
            // makes the lists unequal.
            for (Object obj : (ArrayList)o) {
                if (i==arr.size())
                    return false;
                External e = arr.get(i);
                if (!(obj instanceof External) ||
                        (e instanceof UniqueExternal && obj instanceof UniqueExternal && !e.equals(obj))){
                    //can chck between UniqueExternals only
                    return false;
                }
                i++;
            }
            return i==arr.size();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the size, since equals can treat differing non-unique elements as equal;
        // arrays that equals accepts always share a length and so a hash.
        hash = 17 * hash + (this.arr != null ? this.arr.size() : 0);
        return hash;
    }

    private ArrayList<External> arr;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String toString(){
        StringBuilder sb = new StringBuilder().append("[");
        for (int i=0; i<arr.size(); i++) {
            sb.append(arr.get(i).toString());
            if (i<arr.size()-1)
                sb.append(", ");
        }
        return sb.append("]").toString();
    }

    /** {@inheritDoc} */
    public void writeExternal(ObjectOutput out) throws IOException{
        // Writes the count first so that readExternal knows how many element objects follow.
        out.writeInt(arr.size());
        for (External e : arr)
            out.writeObject(e);
    }

    /** {@inheritDoc} */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
                int length = in.readInt();
        // Replaces the list with one presized to the stored count before reading that many
        // elements.
        arr = new ArrayList<>(length);
        for (int i=0; i<length; i++)
            arr.add((External)in.readObject());
    }

	////EDITOR

    /** {@inheritDoc} */
    public ExternalUI getEditorP() {
        return new ExternalUI(this) {
            /** {@inheritDoc} */
            protected JComponent[] init () {
                // Creates one nested editor panel per element, in list order, and returns them as
                // this editor's components.
                comps = new ArrayList<>();
                for (External e : arr)
                    comps.add(External.getEditorPanel(e));
                return comps.toArray(new ExternalUI[comps.size()]);
            }

            /** {@inheritDoc} */
            protected void setChoiceInternal (External choice) {
                //nothing needs to be done here
            }

            /** {@inheritDoc} */
            public boolean hasChanged () {
                // Reports a change as soon as any nested editor does; with no elements it is
                // always false.
                for (ExternalUI eui : comps) {
                    if (eui.hasChanged())
                        return true;
                }
                return false;
            }

            /** {@inheritDoc} */
            public void setEnabled (boolean enabled) {
                for (ExternalUI eui : comps) {
                    eui.setEnabled(enabled);
                }
            }

            /** {@inheritDoc} */
            public void addMouseListener (MouseListener l) {
                for (ExternalUI eui : comps) {
                    eui.addMouseListener(l);
                }
            }

            /** {@inheritDoc} */
            public void removeMouseListener (MouseListener l) {
                for (ExternalUI eui : comps) {
                    eui.removeMouseListener(l);
                }
            }

            private ArrayList<ExternalUI> comps;
        };
    }

    @Override
    public External clone() {
        // Passes the list to the ArrayList copy constructor, which copies the list but shares the
        // element objects with this array.
        return new ExternalArray(arr);
    }

    //SERIALIZATION:

    /** {@inheritDoc} */
    public String serialize(){
        String s = "";
        for (int i=0; i<arr.size(); i++) {
            External e = arr.get(i);
            // Each element contributes its class code, the separator, then its serialized text,
            // and the separator also joins consecutive elements. Two colors give, for example,
            // "col&255,0,0&col&0,0,255".
            s += ExternalRegistry.getClassCode(e)+SEPARATOR+e.serialize();
            if (i<arr.size()-1)
                s += SEPARATOR;
        }
        return s;
    }

    /** {@inheritDoc} */
    public void deserialize(String s) throws DeserializationException{
        arr = new ArrayList<>();
        // Tokens are read in pairs: a class code, then the text that goes to that class's
        // deserialize.
        StringTokenizer tok = new StringTokenizer(s, ""+SEPARATOR);
        while (tok.hasMoreTokens()) {
            int classId = ExternalRegistry.getClassIdFromCode(tok.nextToken());
            try {
                External e = ExternalRegistry.getInstance(classId);
                // A code with no value token after it makes the whole string malformed.
                if (tok.hasMoreTokens())
                    e.deserialize(tok.nextToken());
                else
                    throw new DeserializationException("Malformed serialization of the external array found: string:"+s);
                arr.add(e);
            } catch (InstantiationException ex) {
                // Registry instantiation failures surface as a DeserializationException carrying
                // the original message.
                throw new DeserializationException(ex.getMessage());
            }
        }
    }

    @Override
    public Iterator<External> iterator () {
        // Returns the backing list's own iterator, so calling remove on it alters this array.
        return arr.iterator();
    }

    /** {@inheritDoc} */
    @Override
    public String getValueFormat() {
        return "entry1(external) "+SEPARATOR+" ... "+SEPARATOR+" entryn(external)";
    }
}
