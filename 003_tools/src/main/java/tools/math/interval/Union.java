/*
 * Keeps a set of disjoint intervals in a TreeSet ordered by Interval.DISJUNCTCOMPARATOR and
 * supports union, intersection, negation and width queries over it. add merges each new interval
 * with every stored interval it overlaps or touches, so the stored intervals stay disjoint. cut
 * keeps only the parts of the set lying inside one interval, and intersect builds on it by cutting
 * a clone once per interval of the other union. The bound tests treat getLower and getUpper values
 * as Comparable.
 */
package tools.math.interval;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/* Union of intervals represented as TreeSet<I> */
/* All elements in data are non-empty not containing intervals */
/* Its objects assumed to be non-sharable for other objects */
public class Union<I extends Interval> implements Iterable<I> {

    /**
     * Ordered by lower bound; the scans in add and cut depend on this order to stop early or to
     * know which side an interval lies on.
     */
    private TreeSet<I> data
            = new TreeSet<I>(Interval.DISJUNCTCOMPARATOR);

    /* Constructor */
    public Union() {
    }

    public Union(I... intervals) {
        this.addAll(intervals);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Union<I> clone() {
        Union<I> u = new Union<I>();
        // Each interval is cloned, so changing the copy's intervals through add, cut or neg leaves
        // this union unchanged.
        for (I in : this.data) u.data.add((I) in.clone());
        return u;
    }

    public int size() {
        return this.data.size();
    }

    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    /* Adds interval in to this union, merging overlapping intervals */
    /* in cannot be empty! */
    @SuppressWarnings("unchecked")
    public final void add(I in) {
        in = (I) in.clone();
        // Works on a clone of in, so the caller's interval is never stored and its bounds are
        // never changed. Example: {[1,3],[5,8]} plus [2,6]; [1,3] overlaps on the left and new_lo
        // becomes 1, then [5,8] overlaps on the right and new_up becomes 8, giving {[1,8]}.
        Number
                cur_lo, cur_up,
                new_lo = in.getLower(),
                new_up = in.getUpper();
        int
                c1, c2;
        I in2;
        boolean found = false;
        for (Iterator<I> it = data.iterator(); it.hasNext();) {
            in2 = it.next();
            cur_lo = in2.getLower();
            cur_up = in2.getUpper();
            // Uses a strict comparison, so an interval whose upper bound equals new_lo is merged
            // and not skipped.
            if (((Comparable) cur_up).compareTo(new_lo) < 0) continue;
            // Every later interval starts even further right, so none of them can overlap.
            if (((Comparable) new_up).compareTo(cur_lo) < 0) break;
            c1 = ((Comparable) cur_lo).compareTo(new_lo);
            c2 = ((Comparable) cur_up).compareTo(new_up);
            // A stored interval already covers in, so the set does not change.
            if (c1 <= 0 && c2 >= 0) {
                found = true;
                break;
            }
            // A stored interval inside in is dropped, and the scan goes on because more may
            // follow.
            if (c1 >= 0 && c2 <= 0) {
                it.remove();
                continue;
            }
            // Neither earlier case matched, so the current interval starts after new_lo and ends
            // after new_up; no later interval can reach in.
            if (c1 >= 0 || c2 >= 0) {
                it.remove();
                new_up = cur_up;
                in.setUpper(new_up);
                break;
            }
            // current interval overlaps from the left: extend lower bound and keep merging
            it.remove();
            new_lo = cur_lo;
            in.setLower(new_lo);
        }
        if (!found) data.add(in);
    }

    /**
     * Returns the live set, so changes made through it bypass the merging in add.
     */
    public TreeSet<I> getData() {
        return data;
    }

    /* cuts interval in from the union */
    /* we assume that in is non-empty interval */
    @SuppressWarnings("unchecked")
    public void cut(I in) {
        in = (I) in.clone();
        // Keeps only what lies inside in. Example: {[1,3],[5,8]} cut by [2,6]; [1,3] is trimmed in
        // place to [2,3] and in becomes [3,6], then [5,8] is removed and in becomes [5,6], which
        // is added, giving {[2,3],[5,6]}.
        Number
                cur_lo, cur_up,
                new_lo = in.getLower(),
                new_up = in.getUpper();
        int
                c1, c2;
        I in2;
        boolean found = false;
        for (Iterator<I> it = data.iterator(); it.hasNext();) {
            in2 = it.next();
            cur_lo = in2.getLower();
            cur_up = in2.getUpper();
            // Intervals wholly outside in, on either side, are removed.
            if (((Comparable) cur_up).compareTo(new_lo) < 0) {
                it.remove();
                continue;
            }
            if (((Comparable) new_up).compareTo(cur_lo) < 0) {
                it.remove();
                continue;
            }
            c1 = ((Comparable) cur_lo).compareTo(new_lo);
            c2 = ((Comparable) cur_up).compareTo(new_up);
            // The stored interval covers in, so in itself is the whole overlap and is added after
            // the loop.
            if (c1 <= 0 && c2 >= 0) {
                found = true;
                it.remove();
                continue;
            }
            // An interval wholly inside in survives unchanged.
            if (c1 >= 0 && c2 <= 0) continue;
            // Left overlap: the stored interval is trimmed to start at new_lo, and in is moved
            // past it.
            if (c1 < 0 && c2 < 0) {
                in2.setLower(new_lo);
                new_lo = cur_up;
                in.setLower(new_lo);
                continue;
            }
            // Right overlap: in is narrowed to start at the stored lower bound and replaces that
            // stored interval.
            new_lo = cur_lo;
            in.setLower(new_lo);
            it.remove();
            found = true;
        }
        if (found) data.add(in);
    }

    /* Adds non-empty intervals from intervals */
    /* Beware of double interval operations */
    public final Union<I> addAll(I... intervals) {
        for (I in : intervals) this.add(in);
        return this;
    }

    /* Adds non-empty intervals from intervals */
    /* Beware of double interval operations */
    public final Union<I> addAll(Collection<I> intervals) {
        for (I in : intervals) this.add(in);
        return this;
    }

    /* Sets this union to the union with union u */
    public final void unite(Union<I> u) {
        for (I in : u.data) this.add(in);
    }

    /* Sets this union to intersection with union u */
    public final void intersect(Union<I> u) {
        // this is cloned for every interval of u because cut changes the union it runs on; the
        // pieces from each cut are then merged into unew.
        Union<I> unew = new Union<I>();
        Union<I> tmp;
        for (I in : u.data) {
            tmp = this.clone();
            tmp.cut(in);
            unew.addAll(tmp.data);
        }
        this.data = unew.data;
    }

    /* Negates each interval of this union in place */
    public void neg() {
        // Negation reverses the order, so the negated intervals go into a new set; the stored
        // interval objects themselves are changed.
        TreeSet<I> negated = new TreeSet<I>(Interval.DISJUNCTCOMPARATOR);
        for (I ri : this.data) {
            ri.neg();
            negated.add(ri);
        }
        this.data = negated;
    }

    public Number getMin() {
        return this.data.isEmpty() ? null : this.data.first().getLower();
    }

    public Number getMax() {
        return this.data.isEmpty() ? null : this.data.last().getUpper();
    }

    @SuppressWarnings("unchecked")
    public I computeHull(I hull) {
        // When the set is empty, hull is returned as null and left unchanged.
        if (!this.data.isEmpty()) {
            hull.setLower(this.data.first().getLower());
            hull.setUpper(this.data.last().getUpper());
        } else {
            hull = null;

        }
        return hull;
    }

    public boolean isInfinite() {
        return this.data.size() == 1 && this.data.first().isInfinite();
    }

    public double getHullWidth() {
        // first() throws NoSuchElementException if the union is empty.
        double lower = this.data.first().getLower().doubleValue();
        double upper = this.data.last().getUpper().doubleValue();

        // Returns -2 when the bounds are reversed, -1 when both ends are infinite, and positive
        // infinity when one end is infinite.
        if (upper < lower)
            return -2;
        if (upper == Double.POSITIVE_INFINITY && lower == Double.NEGATIVE_INFINITY)
            return -1;
        if (upper == Double.POSITIVE_INFINITY || lower == Double.NEGATIVE_INFINITY)
            return Double.POSITIVE_INFINITY;

        return upper - lower;
    }

    /**
     * Computes the total width of the union.
     *
     * @return The sum of all intervals' width, except empty and degenerated ones.
     */
    public double getTotalWidth() {
        double total = 0, w;
        for (I in : this) {
            w = in.getWidth();
            // The first interval with one of these widths ends the sum, and its width is returned.
            if (w == -2 || w == -1 || w == Double.POSITIVE_INFINITY)
                return w;
            if (w > 0)
                total += w;
        }
        return total;
    }

    @Override
    public Iterator<I> iterator() {
        return this.data.iterator();
    }

    @Override
    public String toString() {
        // Builds "{" followed by the intervals in order, separated by ", ", then "}"; an empty
        // union gives "{}".
        StringBuilder sb = new StringBuilder("{");
        for (Iterator<I> it = this.data.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext())
                sb.append(", ");
        }
        return sb.append("}").toString();
    }

}
