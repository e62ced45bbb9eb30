/*
 * Abstract base for numeric intervals. Subclasses supply the bounds, emptiness, containment,
 * width, midpoint, negation and cloning. This class holds an open/closed flag for each end and a
 * comparator that separates intervals only when they are disjoint.
 */
package tools.math.interval;

import java.util.Comparator;

public abstract class Interval<T extends Number> {
	public static final int TWOSIDED_INFINITE_WIDTH = -1;
	public static final int EMPTY_INTERVAL_WIDTH = -2;
        /**
         * Returns negative when o1 lies wholly below o2, positive when wholly above, and 0
         * whenever they overlap or touch. For example, [1,2] vs [3,4] gives a negative value,
         * while [2,5] vs [4,6] gives 0.
         */
        public static final Comparator<Interval> DISJUNCTCOMPARATOR = new Comparator<Interval>() {
            @Override
            public int compare(Interval o1, Interval o2) {
                int c;
                if((c = ((Comparable) o1.getUpper()).compareTo(o2.getLower())) < 0){
                    return c;
                }
                if((c = ((Comparable) o1.getLower()).compareTo(o2.getUpper())) > 0){
                    return c;
                }
                return 0;
            }
        };
        /**
         * Both ends start closed; IntegerInterval.contains reads these flags to choose between <=
         * and <.
         */
        protected boolean lowerclosed = true;
    protected boolean upperclosed = true; 
    
        public void setLowerClosed(boolean b){
            lowerclosed = b;
        }
        
        public void setUpperClosed(boolean b){
            upperclosed = b;
        }
        
        public boolean isLowerClosed(){
            return lowerclosed;
        }
        
        public boolean isUpperClosed(){
            return upperclosed;
        }
	public abstract boolean isEmpty();

	public abstract boolean contains(Object ins);

	@Override
	public abstract String toString();

	public abstract T getLower();

	public abstract T getUpper();

	public abstract void setLower(T lower);

	public abstract void setUpper(T upper);

	public abstract void neg();

	public abstract double getWidth();

	public abstract T getMid();

	@Override
	public abstract Interval<T> clone();
        
        public abstract boolean isInfinite();
}
