package tools.time;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import tools.math.interval.IntegerInterval;

/**
 * @title A wrapper for a Gregorian calendar enabling to handle it easily as a
 *        date or an epoch. It also provides the computation of nonworking days,
 *        etc.
 */

public class MyDate implements Comparable, Externalizable {
	private static final long serialVersionUID = -674620436158821364L;

	/**
	 * The constant containing all milliseconds in a day
	 */
	private static final long DAY_IN_MS = 24 * 60 * 60 * 1000 - 1;

	/**
	 * The internal Gregorian calendar from JRE
	 */
	Calendar cal = new GregorianCalendar();

	/**
	 * Creates a new instance equal to the current date
	 */
	public MyDate() {
		// Clearing first zeroes every time field, so only today's year, month and day remain and
		// the instance starts in the begin-of-day state.
		cal.clear();
		Calendar c = Calendar.getInstance();
		cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Creates a new instance from the standard JRE's Date class
	 */
	public MyDate(Date date) {
		// The full time of the Date is kept, so this instance may be in either the begin or the
		// end state.
		cal = Calendar.getInstance();
		cal.setTime(date);
	}

	/**
	 * Creates a new instance from the given date string using the specfied
	 * pattern as used in JRE's SimpleDateFormat class
	 */
	public MyDate(String dateString, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = format.parse(dateString);
		cal = Calendar.getInstance();
		cal.setTime(date);
	}

	/**
	 * Creates a new instance from the given date string using the default
	 * pattern: dd{.-/}MM{.-/}yyyy
	 */
	public MyDate(String dateString) throws ParseException {
		// possible wrong timezone label in received string
		if (dateString.contains("("))
			dateString = dateString.substring(0, dateString.indexOf("("));
		// Exactly three tokens split on '.', '-' or '/' are required, in day, month, year order;
		// Calendar months are 0-based, hence the minus one.
		StringTokenizer st = new StringTokenizer(dateString, ".-/");
		if (st.countTokens() == 3) {
			try {
				cal.clear();
				int day = Integer.parseInt(st.nextToken());
				int month = Integer.parseInt(st.nextToken()) - 1;
				int year = Integer.parseInt(st.nextToken());
				cal.set(year, month, day);
			} catch (NumberFormatException nfe) {
				throw new ParseException("MyDate parsing failed!", -1);
			}
		} else
			throw new ParseException("MyDate parsing failed!", -1);
	}

	/**
	 * Creates the new instance copy
	 * 
	 * @param d
	 *            The terms of copy
	 */
	public MyDate(MyDate d) {
		// The copy gets its own Calendar set to the same instant, so changing one does not change
		// the other.
		cal.clear();
		cal.setTime(d.cal.getTime());
	}

	/**
	 * Creates the new instance copy
	 * 
	 * @param c
	 *            The terms of copy
	 */
	public MyDate(Calendar c) {
		// Only the date fields of c are taken; its time of day is dropped, leaving this copy at
		// hour 0.
		cal.clear();
		cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Sets the time to the beginning of the day
	 */
	public void setAtBeginOfDay() {
		// isAtBeginOfDay looks only at the hour, so hour 0 alone marks the begin state.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
	}

	/**
	 * Sets the time to the very end of the day
	 */
	public void setAtEndOfDay() {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
	}

	/**
	 * Returns the next date, i.e. this one, but in the next day. Note: only the
	 * day information is retained!
	 */
	public MyDate next() {
		// Each day has two states, begin (hour 0) and end (hour 23). next steps half a day: 05.03
		// begin gives 05.03 end, and 05.03 end gives 06.03 begin. prev is the mirror image.
		MyDate next = new MyDate(this);
		if (this.isAtBeginOfDay())
			next.setAtEndOfDay();
		else {
			next.cal.add(Calendar.DAY_OF_MONTH, 1);
			next.setAtBeginOfDay();
		}
		return next;
	}

	/**
	 * Converts this to the Java standard Date
	 */
	public Date toDate() {
		return cal.getTime();
	}

	/**
	 * Returns the previous date, i.e. this one, but in the previous day. Note:
	 * only the day information is retained!
	 */
	public MyDate prev() {
		MyDate prev = new MyDate(this);
		if (this.isAtBeginOfDay()) {
			prev.cal.add(Calendar.DAY_OF_MONTH, -1);
			prev.setAtEndOfDay();
		} else
			prev.setAtBeginOfDay();
		return prev;
	}

	/**
	 * This method should be called to see if the date is at the beginning or at
	 * the end of the day.
	 */
	public boolean isAtBeginOfDay() {
		// Any hour other than 0 counts as the end state.
		return cal.get(Calendar.HOUR_OF_DAY) == 0;
	}

	/**
	 * Computes the difference in days
	 */
	public int diff(MyDate d) {
		// Positive when this date is later than d.
		return (int) Math
				.round((cal.getTimeInMillis() - d.cal.getTimeInMillis())
						/ (1.0 * DAY_IN_MS));
	}

	/**
	 * Computes the difference in days without weekends
	 * 
	 * @param other
	 *            to be counted with
	 * @param weekplan
	 *            when every weekday has set either working or nonworking
	 * @param nwds
	 *            other non working days except weekends
	 */
	public int diffWorkingDays(MyDate other, boolean[] weekplan, Vector nwds) {
		return countWorkingDays(other, diff(other), weekplan, nwds);
	}

	/**
	 * Adds days to current date
	 * 
	 * @param days
	 *            the number of days to add
	 */
	public MyDate add(int days) {
		// Adding from the begin state lands on the end of the day days-1 later, so that add(1)
		// covers one whole day: 05.03 begin add(3) gives 07.03 end, 05.03 end add(3) gives 08.03
		// end, 05.03 end add(-2) gives 04.03 begin. With zero days a plain copy is returned.
		MyDate d = new MyDate(this);
		if (days > 0) {
			if (this.isAtBeginOfDay()) {
				d.cal.add(Calendar.DATE, days - 1);
				d.setAtEndOfDay();
			} else
				d.cal.add(Calendar.DATE, days);
		} else if (days < 0) {
			if (this.isAtBeginOfDay())
				d.cal.add(Calendar.DATE, days);
			else {
				d.cal.add(Calendar.DATE, days + 1);
				d.setAtBeginOfDay();
			}
		}
		return d;
	}

	/**
	 * Returns the day of week number fitting in the range 0-6: 0- Monday, 6-
	 * Sunday<br>
	 * Note: JRE calendar countes days in different way (Sunday is 1), so inner
	 * adjustments are inflicted
	 */
	public static int getDayNum(MyDate d) {
		int daynum = d.cal.get(Calendar.DAY_OF_WEEK);
		// Calendar gives Sunday 1, Monday 2 … Saturday 7; this maps Monday to 0, Saturday to 5 and
		// Sunday to 6.
		return (daynum == 1) ? 6 : daynum - 2;
	}

	/**
	 * Returns the day of week number fitting in the range 0-6: 0- Monday, 6-
	 * Sunday<br>
	 * Note: JRE calendar countes days in different way (Sunday is 1), so inner
	 * adjustments are inflicted
	 */
	public int getDayNum() {
		return getDayNum(this);
	}

	/**
	 * Checks whether the current date is working day, taking into account
	 * weekend and other days off.
	 */
	public boolean isWorkDay(boolean[] weekplan, Vector nwdplan) {
		// Entries in nwdplan must be MyDateInterval and take precedence over weekplan. weekplan is
		// indexed 0 for Monday through 6 for Sunday and needs seven entries.
		for (int i = 0; i < nwdplan.size(); i++)
			if (((MyDateInterval) nwdplan.get(i)).contains(this))
				return false;
		return weekplan[getDayNum()];
	}

	/**
	 * Adds number of working days to this one.
	 * 
	 * @param workingDays
	 *            Number, that will be added to this date
	 * @param weekplan
	 *            Working days in a week
	 * @param nwdplan
	 *            Nonworking days in the planning horizon (public holidays and
	 *            other extraordinary events)
	 * @return A new date instance denoting date reached by adding workingDays
	 *         working days to originating one (taking into account the
	 *         weekplan and public holidays).
	 */
	public MyDate addWorkingDays(int workingDays, boolean[] weekplan,
			Vector nwdplan) {
		return add(countTotalDays(this, workingDays, weekplan, nwdplan));
	}

	/**
	 * Counts total number of days between two dates taking into account
	 * weekplan and other non working days
	 * 
	 * @param begin
	 *            First day
	 * @param workingDays
	 *            Number of days
	 * @param weekplan
	 *            Working days in a week
	 * @param nwdplan
	 *            Other nonworking days
	 * @return Total number of days between dates, accounting to weekplan and
	 *         nwdplan.
	 */
	public static int countTotalDays(MyDate begin, int workingDays,
			boolean[] weekplan, Vector nwdplan) {
		// Walking backwards, offset 0 is the day before begin, so counting starts there. Holiday
		// offsets are taken relative to this start day. Example: begin on a Monday, Monday to
		// Friday working, workingDays 1 gives 1. If weekplan has no working day and workingDays is
		// not zero, the loop does not end.
		MyDate d = new MyDate(begin);
		if (workingDays < 0) {
			d = d.add(-1);
		}

		int daynum = getDayNum(d);

		// make ints from public holidays
		IntegerInterval[] nwdinter = new IntegerInterval[nwdplan.size()];
		for (int i = 0; i < nwdplan.size(); i++) {
			nwdinter[i] = ((MyDateInterval) nwdplan.get(i)).toDaysInterval(d);
		}
		int dcount = 0;
		int totdays = 0;
		while (dcount != workingDays) {
			boolean foundnwd = false;
			for (int j = 0; j < nwdinter.length; j++) {
				IntegerInterval intv = nwdinter[j];
				if (intv.contains(new Integer(totdays))) {
					foundnwd = true;
					break;
				}
			}
			if (!foundnwd) {
				if (weekplan[daynum])
					dcount += (workingDays > 0) ? 1 : -1;
			}
			if (workingDays > 0) {
				daynum++;
				daynum %= 7;
				totdays++;
			} else {
				// Steps back from Monday (0) to Sunday (6).
				daynum = (--daynum == -1) ? 6 : daynum;
				totdays--;
			}
		}
		return totdays;
	}

	/**
	 * Counts the number of working days between two dates taking into account
	 * weekplan and other non working days
	 * 
	 * @param begin
	 *            First day
	 * @param totalDays
	 *            Number of total days between dates
	 * @param weekplan
	 *            Working days in a week
	 * @param nwdplan
	 *            Other nonworking days
	 * @return Total number of working days between dates, accounting to
	 *         weekplan and nwdplan.
	 */
	public static int countWorkingDays(MyDate begin, int totalDays,
			boolean[] weekplan, Vector nwdplan) {
		// Same walk as countTotalDays, but the loop runs over calendar days and counts the working
		// ones, so it always ends after |totalDays| steps.
		MyDate d = new MyDate(begin);
		if (totalDays < 0) {
			d = d.add(-1);
		}

		int daynum = getDayNum(d);

		// make ints from public holidays
		IntegerInterval[] nwdinter = new IntegerInterval[nwdplan.size()];
		for (int i = 0; i < nwdplan.size(); i++) {
			nwdinter[i] = ((MyDateInterval) nwdplan.get(i)).toDaysInterval(d);
		}
		int dcount = 0;
		int wdays = 0;
		while (dcount != totalDays) {
			boolean foundnwd = false;
			for (int i = 0; i < nwdinter.length; i++) {
				if (nwdinter[i].contains(new Integer(dcount))) {
					foundnwd = true;
					break;
				}
			}
			if (!foundnwd) {
				if (weekplan[daynum])
					wdays += (totalDays > 0) ? 1 : -1;
			}
			if (totalDays > 0) {
				daynum++;
				daynum %= 7;
				dcount++;
			} else {
				daynum = (--daynum == -1) ? 6 : daynum;
				dcount--;
			}
		}
		return wdays;
	}

	/**
	 * Returns the next working day, before checking if current day is a working
	 * one itself.
	 */
	public MyDate nextWorkingDay(boolean[] weekplan, Vector nwdplan) {
		// Scans forward from today at offset 0; this instance itself is returned when today
		// already works. add(dcount) from the begin state lands on the end of the previous day, so
		// next() moves it to the begin of the found day. The result keeps this instance's state.
		int daynum = getDayNum();
		IntegerInterval[] nwdinter = new IntegerInterval[nwdplan.size()];
		for (int i = 0; i < nwdplan.size(); i++)
			nwdinter[i] = ((MyDateInterval) nwdplan.get(i))
					.toDaysInterval(this);

		int dcount = 0;
		while (true) {
			boolean foundnwd = false;
			for (int i = 0; i < nwdinter.length; i++)
				if (nwdinter[i].contains(new Integer(dcount))) {
					foundnwd = true;
					break;
				}

			if (!foundnwd) {
				if (weekplan[daynum]) {
					if (dcount != 0) {
						if (isAtBeginOfDay())
							return add(dcount).next();
						else
							return add(dcount);
					} else
						return this;
				}
			}
			daynum++;
			daynum %= 7;
			dcount++;
		}
	}

	/**
	 * Returns the previous working day, before checking if current day is a
	 * working one itself.
	 */
	public MyDate prevWorkingDay(boolean[] weekplan, Vector nwdplan) {
		// Scans backwards. From the end state, add(dcount) lands on the begin of the following
		// day, so prev() moves it to the end of the found day, keeping this instance's state.
		int daynum = getDayNum();
		IntegerInterval[] nwdinter = new IntegerInterval[nwdplan.size()];
		for (int i = 0; i < nwdplan.size(); i++) {
			nwdinter[i] = ((MyDateInterval) nwdplan.get(i))
					.toDaysInterval(this);
		}
		int dcount = 0;
		while (true) {
			boolean foundnwd = false;
			for (int i = 0; i < nwdinter.length; i++) {
				if (nwdinter[i].contains(new Integer(dcount))) {
					foundnwd = true;
					break;
				}
			}
			if (!foundnwd) {
				if (weekplan[daynum]) {
					if (dcount != 0) {
						if (isAtBeginOfDay())
							return add(dcount);
						else
							return add(dcount).prev();
					} else
						return this;
				}
			}
			daynum = (--daynum == -1) ? 6 : daynum;
			dcount--;
		}
	}

	/**
	 * Counts the type of the days in the given interval taking into account
	 * weekplan and other non working days.<br>
	 * 
	 * @param weekplan
	 *            Working days in a week
	 * @param nwdplan
	 *            Other nonworking days
	 * @param totalDays
	 *            Number of total days between dates
	 * 
	 * @return Type of each day in interval accounting to
	 *            <ul>
	 *            <li>0-Working dat 1-Weekend 2-Holiday 3- Holiday at weekend
	 *            </ul>
	 */
	public int[] getDayType(int totalDays, boolean[] weekplan, Vector nwdplan) {
		// Codes per day: 0 working, 1 weekend, 2 holiday, 3 holiday falling on a weekend. Holiday
		// offsets are relative to the first day walked, as in countWorkingDays.
		MyDate d = (totalDays < 0) ? this.add(-1) : this;
		int daynum = getDayNum(d);

		IntegerInterval[] nwdinter = new IntegerInterval[nwdplan.size()];
		for (int i = 0; i < nwdplan.size(); i++)
			nwdinter[i] = ((MyDateInterval) nwdplan.get(i))
					.toDaysInterval(d);

		int[] dayType = new int[Math.abs(totalDays)];
		int dcount = 0;
		while (dcount != totalDays) {
			int idx = Math.abs(dcount);
			boolean foundnwd = false;
			for (int i = 0; i < nwdinter.length; i++) {
				if (nwdinter[i].contains(new Integer(dcount))) {
					foundnwd = true;
					break;
				}
			}
			if (foundnwd && !weekplan[daynum])
				dayType[idx] = 3;
			else if (foundnwd)
				dayType[idx] = 2;
			else if (!weekplan[daynum])
				dayType[idx] = 1;
			else
				// weekplan[daynum]
				dayType[idx] = 0;

			if (totalDays > 0) {
				daynum++;
				daynum %= 7;
				dcount++;
			} else {
				daynum = (--daynum == -1) ? 6 : daynum;
				dcount--;
			}
		}
		return dayType;
	}

	/**
	 * True if this is before the date specified.
	 */
	public boolean before(MyDate d) {
		return cal.before(d.cal);
	}

	/**
	 * True if this is after the date specified.
	 */
	public boolean after(MyDate d) {
		return cal.after(d.cal);
	}

	/**
	 * Compares this with the one provided.
	 */
	public int compareTo(Object o) {
		if (o instanceof MyDate)
			return cal.compareTo(((MyDate) o).cal);
		return -2;
	}

	/**
	 * Checks whether both dates are the same
	 */
	public boolean equals(MyDate d) {
		// This overloads rather than overrides equals(Object), so it is used only when the
		// argument's static type is MyDate.
		return (d == null) ? false : cal.equals(d.cal);
	}

	/**
	 * Just prints the date
	 */
	@Override
	public String toString() {
		int date = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		return (date < 10 ? "0" : "") + date + "." + (month < 10 ? "0" : "")
				+ month + "." + year;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the Calendar is written, so readExternal must read exactly one object. The object
		// built by the no-argument constructor has its calendar replaced.
		out.writeObject(cal);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		cal = (Calendar) in.readObject();
	}

	/**
	 * Same dd.MM.yyyy text as toString, followed by a midnight time whatever the stored hour is.
	 */
	public String connectorString() {
		String ret = "";
		int day = cal.get(Calendar.DAY_OF_MONTH);
		ret += ((day < 10) ? "0" + day : "" + day) + ".";
		int mon = cal.get(Calendar.MONTH) + 1;
		ret += ((mon < 10) ? "0" + mon : "" + mon) + ".";
		ret += cal.get(Calendar.YEAR);
		ret += " 00:00:00";
		return ret;
	}

}
