/*
 * Holds an ordered list of single names that together describe a path such as a.b.c, and resolves
 * or stores that path through a Session. Lookup resolves each name on its own. add treats the
 * first name as an object and each later name as a field, following or creating a sem link at
 * every step. toString joins the parts with dots and parse splits on them.
 */
package concise.core.memory;

import concise.session.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

public class NameSequence<T extends SingleName> extends Name implements Iterable<T> {

    private ArrayList<T> seq;

    public NameSequence() {
        seq = new ArrayList<T>();
    }

    public NameSequence(T... names) {
        seq = new ArrayList<T>(Arrays.asList(names));
    }

    public boolean addName(T name) {
        return seq.add(name);
    }

    public T getName(int index) {
        return seq.get(index);
    }

    public int size() {
        return seq.size();
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public boolean isEmpty() {
        return seq.isEmpty();
    }

    @Override
    public boolean containedIn(Session sess) {
        for (T sn : this) {
            if (!sn.containedIn(sess)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int[] getNameIds(Session sess) {
        // A one-element sequence gives a one-element array and an empty one gives an empty array;
        // otherwise each id is looked up on its own, in order.
        if (size() == 1) {
            return new int[]{getName(0).getNameId(sess)};
        } else {
            if (!isEmpty()) {
                int[] ids = new int[size()];
                for (int i = 0; i < size(); i++) {
                    ids[i] = getName(i).getNameId(sess);
                }
                return ids;
            } else {
                return new int[0];
            }
        }
    }

    @Override
    public int[] add(Session sess) {
        if (size() == 1) {
            return new int[]{getName(0).add(sess)[0]};
        } else {
            if (!isEmpty()) {
                int[] ids = new int[size()];
                int i = 0;
                Iterator<T> it = iterator();
                // The first name's id is the starting object. For a.b.c, the id of a is stored;
                // then for b the sem (a, b) is looked up, created with a fresh object id if
                // absent, and its entry becomes the object for c.
                int objectId = it.next().add(sess)[0];
                ids[i++] = objectId;
                while (it.hasNext()) {
                    int fieldId = it.next().add(sess)[0];
                    ids[i++] = fieldId;
                    SimpleSem s = sess.getSem(objectId, fieldId);
                    // Creating the link here lets a later add of the same path follow it to the
                    // same object instead of making another.
                    if (s == null) {
                        s = sess.addSem(objectId, fieldId, sess.getNextFreeObjectId());
                    }
                    objectId = s.getEntry();
                }
                // The returned array holds the ids of the names themselves, not the objects
                // reached along the path.
                return ids;
            } else {
                return new int[0];
            }
        }
    }

    @Override
    public String toString() {
        return toString(null);
    }

    @Override
    public String toString(Session sess) {
        StringBuilder sb = new StringBuilder();
        Iterator<T> it = iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString(sess));
            if (it.hasNext()) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    public static NameSequence parse(String s) {
        // StringTokenizer skips empty tokens, so "a..b" gives two names; each token has no dot, so
        // Name.parse hands it to SingleName.parse.
        StringTokenizer tok = new StringTokenizer(s, ".");
        NameSequence ns = new NameSequence();
        while (tok.hasMoreTokens()) {
            ns.addName((SingleName) Name.parse(tok.nextToken()));
        }
        return ns;
    }

    public Iterator<T> iterator() {
        return seq.iterator();
    }

    public T get(int index) {
        return seq.get(index);
    }

    public T first() {
        if (size() > 0) {
            return get(0);
        } else {
            return null;
        }
    }

    public T last() {
        if (size() > 0) {
            return get(size() - 1);
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode rest only on the list contents, so two sequences with equal names
        // in the same order are equal.
        if (o instanceof NameSequence) {
            return ((NameSequence) o).seq.equals(this.seq);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (this.seq != null ? this.seq.hashCode() : 0);
        return hash;
    }
}
