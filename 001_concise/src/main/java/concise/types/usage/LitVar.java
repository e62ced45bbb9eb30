/*
 * A named literal variable that maps each target label to its definition, a usage token array.
 * addDef stores the first definition for a label. On later ones, mergeWithOldDef turns the stored
 * value into an Alternative and appends the new tokens, skipping any whose root id is already
 * present. add stores the map through the parent class and adds the name under 136. get reads the
 * children back, rebuilds each definition from its stored type id and merges it through addDef,
 * and toString(true) prints one '#label>> ##name=def' line per label.
 */
package concise.types.usage;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.expressions.Alternative;

import java.util.ArrayList;
import java.util.Iterator;

public class LitVar extends UsageTokenMap<UsageTokenArray> {
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(LitVar.class, 35);

    private String name;
    /**
     * Set only through setComment; neither add nor get stores it.
     */
    private String comment;

    public LitVar() {
        this("");
    }

    public LitVar(String name) {
        this(name, null, null);
    }

    public LitVar(String name, String targetLabel, UsageToken def) {
        this.name = name;
        // A definition is added only when both the label and the token are given.
        if (targetLabel != null && def != null) {
            addDef(targetLabel, def);
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getLabels() {
        return new ArrayList<>(keySet());
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public void put(String targetLabel, UsageTokenArray def) {
        super.put(targetLabel, def);
    }

    /**
     * Example: for a label with no definition, adding token A stores the new array [A], while
     * adding an array stores that array object itself.
     */
    public void addDef(String targetLabel, UsageToken def) {
        UsageTokenArray defold = get(targetLabel);
        if (defold == null) {
            if (def instanceof UsageTokenArray) {
                defold = (UsageTokenArray) def;
            } else {
                defold = new UsageTokenArray<>();
                defold.add(def);
            }
            super.put(targetLabel, defold);
        } else {
            mergeWithOldDef(targetLabel, defold, def);
        }
    }

    //converts an existing def into an alternative if needed
    private void mergeWithOldDef(String targetLabel, UsageTokenArray defold, UsageToken def) {
        // The same non-null root id on both sides means the same stored definition, so nothing
        // changes.
        if ((defold.getRootId() != null && def.getRootId() != null) && defold.getRootId().equals(def.getRootId())) {
            return;
        }
        //if arrays contain a single values and they are equal do nothing
        if (def instanceof UsageTokenArray && ((UsageTokenArray) def).size() == 1) {
            // A one-element array is unwrapped so it is compared and added as its single token,
            // and the root id check is repeated on that token.
            def = ((UsageTokenArray) def).get(0);

        }
        if ((defold.getRootId() != null && def.getRootId() != null)) {
            if (defold.getRootId().equals(def.getRootId())) {
                return;
            }
        }
        //then convert defold to an alternative
        Alternative al;
        // The stored value is replaced in the map by a new Alternative holding its single token,
        // or the whole array when its size is not one; an existing Alternative is extended
        // directly.
        if (!(defold instanceof Alternative)) {
            al = new Alternative();
            if (defold.size() == 1) {
                al.add(defold.get(0));
            } else {
                al.add(defold);
            }
            super.put(targetLabel, al);
        } else {
            //defold is alternative
            al = ((Alternative) defold);
        }

        // Example: label 'x' holds [A] with root 5; adding B with root 7 gives Alternative {A, B},
        // and adding another token with root 5 then changes nothing.
        if (def instanceof Alternative) {
            for (UsageToken ut : (Alternative) def) {
                //check if the element with the same rootId was added
                boolean found = false;
                for (UsageToken old : al) {
                    Integer rootId = old.getRootId();
                    if (rootId != null && rootId.equals(ut.getRootId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    al.add(ut);
                }
            }
        } else {
            //if defRootId is non-null add it only when no element with the same id exists
            if (def.getRootId() != null) {
                //check if the element with the same rootId was added
                boolean found = false;
                for (UsageToken old : al) {
                    Integer rootId = old.getRootId();
                    if (rootId != null && rootId.equals(def.getRootId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    al.add(def);
                }
            } else {
                // Tokens without a root id cannot be matched, so each one is appended even if an
                // equal token is already there.
                al.add(def);
            }
        }

    }

    /**
     * Valid needs a non-empty name and at least one label.
     */
    public boolean isValid() {
        return name != null && !name.isEmpty() && this.size() > 0;
    }

    public String getAllLabelsString() {
        String s = "";
        for (Iterator it = keySet().iterator(); it.hasNext(); ) {
            s += it.next();
            if (it.hasNext()) {
                s += ", ";
            }
        }
        return s;
    }

    /**
     * Flattens all definitions into one new Alternative: one-element arrays give their token,
     * longer arrays give themselves, and empty arrays are skipped.
     */
    public Alternative getAllTokens() {
        Alternative a = new Alternative();
        for (UsageTokenArray arr : values()) {

            if (arr.size() == 1) {
                a.add(arr.get(0));
            } else if (!arr.isEmpty()) {
                a.add(arr);
            }
        }
        return a;
    }

    @Override
    public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
        // The parent class stores the label map; the name is written under 136 only if that field
        // is missing, so repeated adds keep one name.
        Integer id = super.add(sess, rootId, fieldId);

        if (id != null) {
            SimpleSem s = sess.getSem(id, 136);

            if (s == null) {
                sess.addSem(new SemTemplate(id, 136, new ExternalUniqueString(getName())));
            }
        }
        return id;
    }

    /**
     * Reads the name and the defs of each target label stored under the root.
     */
    @Override
    public void get(Session sess, int rootId) throws UsageException {
        // The root id is set before reading, and every child other than 136 is taken as a label
        // whose field string is the label name.
        setRootId(rootId);
        for (SimpleSem s : sess.getChildrenExcludingType(rootId)) {
            if (s.getField() == 136) {
                name = sess.getExternal(s.getEntry()).toString();
            } else {
                String label = sess.getString(s.getField());
                //add defs in the filled arrays
                try {
                    // The entry's stored type id picks the usage class from the registry. The new
                    // token reads its own data and is then merged through addDef, so several
                    // stored defs for one label become an Alternative.
                    int typeId = sess.getTypeId(s.getEntry());
                    UsageToken data = UsageTokenRegistry.getInstance(typeId);
                    data.get(sess, s.getEntry());
                    addDef(label, data);
                } catch (Exception ex) {
                    // Any failure while creating or reading a definition is wrapped into
                    // UsageException naming the entry.
                    throw new UsageException("Error creating the usage class:" + sess.getString(s.getEntry()) + ", cause:" + ex.toString());
                }
            }
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toString(boolean full) {
        if (full) {
            StringBuilder sb = new StringBuilder();

            for (String label : keySet()) {
                UsageTokenArray def = get(label);
                // Example: label 'a' and name 'v' give the prefix '#a>> ##v='.
                String defStr = new StringBuilder().append('#').append(label).append(">> ").append('#').append('#').append(getName()).append("=").toString();
                if (def instanceof Alternative) {
                    String delim = " &| ";
                    StringBuilder s = new StringBuilder();
                    for (UsageToken ut : (Alternative) def) {
                        // Each LitSubst element gets a line of its own, while the other elements
                        // are joined with ' &| ' into one further line.
                        if (ut instanceof LitSubst) {
                            sb.append(defStr).append(ut).append("\n");
                        } else {
                            s.append(ut).append(delim);
                        }
                    }
                    //remove the trailing delimiter
                    if (s.length() > 0) {
                        s.replace(s.length() - delim.length(), s.length(), "");
                        sb.append(defStr).append(s);
                    }
                } else {
                    String s = def.toString();
                    if (s.isEmpty()) {
                        // An empty definition prints as '?' so the line still shows a value.
                        s = "?";
                    }
                    sb.append(defStr).append(s);
                }
                // Ends each label's output with a newline whether or not the last append produced
                // one.
                if (sb.charAt(sb.length() - 1) != '\n') {
                    sb.append("\n");
                }
            }
            return sb.toString();
        } else {
            // The short form '##name' names the variable without its definitions.
            return "##" + getName();
        }

    }

}
