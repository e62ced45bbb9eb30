package tools.time;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import tools.math.interval.IntegerInterval;

/**
 * @title A wrapper for an MyDate interval. Useful for ranges in time.
 */
public class MyDateInterval implements Comparable, Externalizable {
	private static final long serialVersionUID = 7418356327158138081L;

	/**
	 * The begining of the interval
	 */
	private MyDate begin;

	/**
	 * The end of the interval
	 */
	private MyDate end;

	
	/**
	 * Default constructor. Creates an interval covering the current day.
	 */
	public MyDateInterval() {
		this(new MyDate(), new MyDate());
	}

	/**
	 * Creates a new instance of an MyDate interval. If the first date is after
	 * the second one, they are simply swaped.
	 * 
	 * @param begin
	 *            begin of the interval
	 */
	public MyDateInterval(MyDate begin, MyDate end) {
		// After the order check, the later date object itself is moved to 23:59:59. Two equal
		// dates in the begin state therefore become a one-day interval.
		if (begin.before(end)) {
			this.begin = begin;
			this.end = end;
		} else {
			this.begin = end;
			this.end = begin;
		}
		this.end.setAtEndOfDay();
	}

	/**
	 * Returns the begin date
	 */
	public MyDate getBegin() {
		return begin;
	}

	/**
	 * Sets the begin date
	 * 
	 * @param begin
	 *            the begin to set
	 */
	public void setBegin(MyDate begin) {
		this.begin = begin;
	}

	/**
	 * @return the end
	 */
	public MyDate getEnd() {
		return end;
	}

	/**
	 * Sets the end date
	 * 
	 * @param end
	 *            the end to set
	 */
	public void setEnd(MyDate end) {
		this.end = end;
	}

	/**
	 * Converts this to IntegerInterval. Useful, for it can be used with
	 * MyDaterval-s as indices in the calendar array.
	 * 
	 * @param respectTo
	 *            Where the zero origin is placed
	 * @return The new IntegerInterval representing this one
	 */
	public IntegerInterval toDaysInterval(MyDate respectTo) {
		// Example: with respectTo at 01.03 begin, 05.03 begin to 06.03 end gives begin.diff 4 and
		// end.diff round(518,399,000 / 86,399,999) = 6, so the result is (4, 5), the offsets of
		// 05.03 and 06.03.
		return new IntegerInterval(begin.diff(respectTo), end.diff(respectTo) - 1);
	}

	/**
	 * Compares this with the one provided by their begin dates.
	 */
	public int compareTo(Object o) {
		// Only the begin dates are compared; intervals with the same begin compare as 0 whatever
		// their ends.
		if (o instanceof MyDateInterval)
			return begin.compareTo(((MyDateInterval) o).begin);
		return -2;
	}

	/**
	 * Tells if the specified date belongs to this interval
	 */
	public boolean contains(MyDate d) {
		// Both ends are inclusive.
		return (d.before(begin) || d.after(end)) ? false : true;
	}

	/**
	 * Just prints the date interval in format "b-e"
	 */
	@Override
	public String toString() {
		return begin + "-" + end;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(begin);
		out.writeObject(end);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		begin = (MyDate) in.readObject();
		end = (MyDate) in.readObject();
	}

}
