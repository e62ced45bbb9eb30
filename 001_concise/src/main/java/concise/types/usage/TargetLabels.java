/*
 * A sorted, duplicate-free set of target label names that can be parsed from a comma list, printed
 * as '#a #b', and stored in or read from a session node. add stores a single label as an external
 * string under 43, and several labels under a 44 node with one child per label. get reads either
 * form back, so the two must stay in step.
 */
package concise.types.usage;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import tools.MyUtils;

public class TargetLabels implements Iterable<String> {
    private TreeSet<String> targetLabels;

    public TargetLabels() {
        targetLabels = new TreeSet<>();
    }

    public TargetLabels(String targetLabel) {
        targetLabels = new TreeSet<>();
        targetLabels.add(targetLabel);
    }

    public TargetLabels(TreeSet<String> targetLabels) {
        // Keeps the given set itself rather than a copy, so changes made through the caller's
        // reference show up here too.
        this.targetLabels = targetLabels;
    }

    public int size() {
        return targetLabels.size();
    }

    public boolean isEmpty() {
        return targetLabels.isEmpty();
    }

    public boolean add(String e) {
        return targetLabels.add(e);
    }

    public boolean addAll(TargetLabels tls) {
        return targetLabels.addAll(tls.targetLabels);
    }

    public String first() {
        // Throws NoSuchElementException on an empty set, as TreeSet.first does.
        return targetLabels.first();
    }

    @Override
    public Iterator<String> iterator() {
        return targetLabels.iterator();
    }

    public static TargetLabels parse(String s) {
        TargetLabels labels = new TargetLabels();
        StringTokenizer tok = new StringTokenizer(s, ",");
        while (tok.hasMoreTokens()) {
            // Example: '#a, #b' gives the tokens '#a' and ' #b', each passed through
            // MyUtils.removeChars with space, '#' and tab before being added; repeated labels
            // collapse in the set.
            labels.add(MyUtils.removeChars(tok.nextToken(), 2, " #\t"));
        }
        return labels;
    }

    public void add(Session sess, int rootId) throws TypeException {
        //a single label is stored directly, several labels under a common labels node
        if (targetLabels.size() == 1) {
            sess.addSem(new SemTemplate(rootId, 43, new ExternalUniqueString(targetLabels.first())));
        } else {
            // An empty set also takes this branch and leaves a 44 node without children. The 44
            // node is created and typed only once, so later calls add labels to the same node.
            SimpleSem s = sess.getSem(rootId, 44);
            if (s == null) {
                s = sess.addSem(rootId, 44, sess.getNextFreeObjectId());
                sess.setType(s.getEntry(), 44);
            }
            for (String label : targetLabels) {
                // Each label becomes a child keyed by the label name, with 39 as its value.
                sess.addSem(new SemTemplate(s.getEntry(), label, 39));
            }
        }
    }

    public static TargetLabels get(Session sess, int rootId) throws UsageException {
        TargetLabels tl = new TargetLabels();
        // The single-label form is checked first; without it a 44 node must exist, or
        // UsageException is thrown.
        Integer labelId = sess.getEntry(rootId, 43);
        if (labelId != null) {
            tl.add(sess.getExternal(labelId).toString());
        } else {
            labelId = sess.getEntry(rootId, 44);
            if (labelId == null) {
                throw new UsageException("Missing target labels in the root node '" + sess.getString(rootId) + "'");
            }
            for (SimpleSem s : sess.getChildrenExcludingType(labelId)) {
                tl.add(sess.getName(s.getField()).toString());
            }
        }
        return tl;
    }

    public boolean contains(String targetLabel) {
        return targetLabels.contains(targetLabel);
    }

    /**
     * Returns true as soon as any label of the given set is present; an empty set gives false.
     */
    public boolean containsOne(Set<String> tls) {
        for (String targetLabel : tls) {
            if (contains(targetLabel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        String s = "";
        for (Iterator<String> it = targetLabels.iterator(); it.hasNext(); ) {
            s += '#' + it.next();
            if (it.hasNext()) {
                s += " ";
            }
        }
        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TargetLabels) {
            // Equality and hashCode both depend only on the label set, so equal sets hash alike.
            return targetLabels.equals(((TargetLabels) obj).targetLabels);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + (this.targetLabels != null ? this.targetLabels.hashCode() : 0);
        return hash;
    }

}
