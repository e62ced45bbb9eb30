/*
 * Walks a sequence of Dates from begin to end in steps of a TimeUnit, going forward or backward
 * depending on which date is earlier. The position lives in the shared cal field, which iterator()
 * resets to begin. All iterators therefore share one position, and calling iterator() again,
 * including through size(), restarts any iteration still in use. Each next() returns the current
 * date, notes whether the time zone entered or left daylight time since the previous step, and
 * then advances the calendar.
 */
package tools.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * @title Time series for enabling series creation and iteration of timed data collections
 */
public class TimeSeries implements Iterable {

	private Date begin, end;
	private TimeUnit tu;
	private boolean ascend;
	private int size;
	private TimeZone tz;
	private Calendar cal;
	
	public TimeSeries(Date begin, Date end, TimeUnit tu, TimeZone tz) {
		this.begin = begin; this.end = end;
		this.tu = tu;
		this.tz = tz;
		// Equal begin and end count as descending, and hasNext still lets that single date
		// through, so such a series has exactly one element.
		ascend = begin.compareTo(end) < 0;
		size = -1;
	}

	public TimeUnit getTimeUnit() {
		return tu;
	}

	public boolean isAscending() {
		return ascend;
	}

	public int size() {
		// -1 means not yet counted; the count comes from one full iteration and is then cached.
		if(size == -1) {
			size = 0;
			Iterator it = iterator();
			while(it.hasNext()) { size++; it.next(); }	
		}
		return size;
	}
	
	public Iterator iterator() {
		cal = Calendar.getInstance();
		cal.setTime(begin);
		return new TimeSeriesIterator();
	}
	
	public class TimeSeriesIterator implements Iterator {

		/**
		 * -1 before the first next(), afterwards 1 or 0 for whether the last returned date was in
		 * daylight time.
		 */
		private int dayl = -1;
		private boolean begindayl = false;
		private boolean enddayl = false;
		
		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return ascend ? cal.getTime().compareTo(end) <= 0 : cal.getTime().compareTo(end) >= 0;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			Date d = cal.getTime();
			boolean dl = tz.inDaylightTime(d);
			begindayl = false;
			enddayl = false;
			if(dayl == -1) dayl = dl ? 1 : 0;
			else if(dl && dayl == 0) {
				begindayl = true;
				dayl = 1;
			} 
			else if (!dl && dayl == 1) { 
				enddayl = true;
				dayl = 0;
			}
			
			// This compares milliseconds, so a parsed "2d" unit also counts as longer than a day.
			boolean daylcomp = tu.compareTo(TimeUnit.DAY) > 0;
			int sign = ascend ? 1 : -1;
			// Example: a "3h" unit moves the HOUR_OF_DAY field by +3, or by -3 when descending.
			cal.add(tu.getId(), sign*tu.getMult());
			// only time units longer than a day get compensated for daylight saving changes
			if(daylcomp) {
				// If the new position is in daylight time and the returned date was not, one hour
				// is added in the walking direction; in the opposite case one hour is taken back.
				if(tz.inDaylightTime(cal.getTime()) && dayl == 0)
					cal.add(TimeUnit.HOUR.getId(), sign);
				else if(!tz.inDaylightTime(cal.getTime()) && dayl == 1)
					cal.add(TimeUnit.HOUR.getId(), -sign);
			}
			return d;
		}

		public boolean daylightSavingsBeginned() { return begindayl; }
		public boolean daylightSavingsEnded() { return enddayl; }
		
		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {}
		
	}
	
	@Override
	public String toString() {
		// Calling size() here means the first print runs a full iteration and resets cal.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		return "[" + sdf.format(begin) + "-" + sdf.format(end) + "] (" + size() + " " + tu.getName() + "s)";
	}
}
