/*
 * Describes a step length as a Calendar field, a multiplier and an approximate length in
 * milliseconds, on top of a fixed table of eight base units keyed by one-letter short names.
 * Strings such as "Hour:2h" go through parse, which splits the name from the amount and passes the
 * amount to the string constructor. That constructor looks up the trailing letter in TIMEUNITS,
 * copies that unit's Calendar field and scales its milliseconds. Ordering, equality and hashing
 * use only the milliseconds, so units with different names or fields but the same length are
 * equal.
 */
package tools.time;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Scanner;
import java.util.regex.MatchResult;

/**
 * @title A simple wrapper for a time unit fit for creating time intervals.
 */
public class TimeUnit implements Comparable {

	/**
	 * 31557600000 ms is 365.25 days.
	 */
	public static TimeUnit YEAR = new TimeUnit("Year",'y', Calendar.YEAR, 31557600000L);
	
	/**
	 * A month counts as 28 days, so "4w" and "1M" get the same ms and compare equal.
	 */
	public static TimeUnit MONTH = new TimeUnit("Month",'M', Calendar.MONTH, 28*24*60*60*1000L);
	
	public static TimeUnit WEEK = new TimeUnit("Week",'w', Calendar.WEEK_OF_YEAR, 7*24*60*60*1000L);
	
	public static TimeUnit DAY = new TimeUnit("Day",'d', Calendar.DAY_OF_MONTH, 24*60*60*1000L);
	
	public static TimeUnit HOUR = new TimeUnit("Hour",'h', Calendar.HOUR_OF_DAY, 60*60*1000L);
	
	public static TimeUnit MINUTE = new TimeUnit("Minute",'m', Calendar.MINUTE, 60*1000L);
	
	public static TimeUnit SECOND = new TimeUnit("Second", 's', Calendar.SECOND, 1000L);

	public static TimeUnit MSEC = new TimeUnit("Milisecond",'S', Calendar.MILLISECOND, 1L);
	
	/**
	 * Searched in this order by the string constructor; 'm' (minute) and 'M' (month) are separate
	 * entries.
	 */
	public static TimeUnit[] TIMEUNITS = {YEAR, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND, MSEC};
	
	private String name;
	
	private char shortn;
	
	private int id;

	private int mult;

	private long ms;

	/**
	 * mult stays -1 for an empty string, an unknown trailing letter or a non-numeric prefix, and
	 * that raises the ParseException at the end. Example: "15m" gives mult 15, field MINUTE and ms
	 * 900000.
	 */
	public TimeUnit(String name, String times) throws ParseException { 
		this.name = name; mult = -1; ms = -1;
		
		try {  
			int len = times.length();
			if(len >= 1) {
				if(len > 1) mult = Integer.parseInt(times.substring(0, len-1));
				else mult = 1;
				long timu = -1;
				
				shortn = times.charAt(len-1);

				for(int i=0; i<TIMEUNITS.length; i++)
					if(TIMEUNITS[i].shortn == shortn) { id = TIMEUNITS[i].id; timu = TIMEUNITS[i].getTime(); break; }

				if(timu != -1) ms = timu * mult;
				else mult = -1;
			}
		}
		catch(NumberFormatException nfe) {  }
		
		if(mult == -1) throw new ParseException(this.getClass().getName() + ": Error while parsing the time unit string \"" + times + "\"", -1);
	}

	private TimeUnit(String name, char shortn, int id, long ms) { this.name = name; this.shortn = shortn; this.id = id; mult = 1; this.ms = ms; }

	public String getName() { return name; }
	public long getTime() { return ms; }
	public int getId() { return id; }
	public int getMult() { return mult; }
		
	/**
	 * A non-TimeUnit argument yields -2 instead of an exception.
	 */
	public int compareTo(Object o) {
		if(o instanceof TimeUnit)
			return ms == ((TimeUnit)o).ms ? 0 : (ms < ((TimeUnit)o).ms ? -1 : 1);
		else return -2;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof TimeUnit) return ms == ((TimeUnit)o).ms;
		return false;
	}
	
	/**
	 * Folds the 64-bit ms into an int, consistent with equals comparing ms alone.
	 */
	@Override
	public int hashCode() { return (int)(ms ^ (ms >>> 32)); }
	
	/**
	 * @return "[name]:[multiplier][short]"
	 */
	@Override
	public String toString() { return name + ":" + mult + shortn; }
		
	/**
	 * Parses the string expecting the format "name:mult[short]" (ex. "HOUR:2h" or "Hour:2h" or even,"H:2h")
	 * @param s the string to parse
	 * @return an instance containing the parsed time unit
	 * @throws ParseException 
	 */
	public static TimeUnit parse(String s) throws ParseException {
		Scanner sc = new Scanner(s);
		// Group 1 is the word characters before a colon and group 2 is everything after it.
		sc.findInLine("(\\w+)\\:(.+)");
		
		try {
			MatchResult result = sc.match();
			if(result.groupCount() != 2) {
				sc.close();
				throw new ParseException("Failed to parse the time unit: \"" + s + "\"", 0);
			} 
			
			String name = result.group(1);
			String times = result.group(2);
			sc.close();
			
			return new TimeUnit(name, times);
		} catch(Exception ise) { 
			sc.close();
			throw new ParseException("Failed to parse the time unit: \"" + s + "\"", 0);
		}
	}
}
