/*
 * Prints the available time zone and locale IDs, then tries each sample input against a list of
 * formats and locales and prints the parsed instant in GMT, or "parsing failed!" when
 * MyUtils.parseDate returns null. Next it walks an hourly TimeSeries over the year 2008 in the
 * default zone and prints each step where its iterator reports daylight saving time starting or
 * ending. Finally it round-trips one string through a lenient pattern and another through a strict
 * pattern built by SimpleDateFormatInputParser.
 */
package tools.test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import tools.MyUtils;
import tools.time.TimeSeries;
import tools.time.SimpleDateFormatInputParser;
import tools.time.TimeUnit;

/**
 * A tester for date format.
 */
public class DateFormatTest {

	/**
	 * Each entry is a candidate pattern handed as a whole array to MyUtils.parseDate, together
	 * with every locale below.
	 */
	private static final String[] dateformats = new String[] {
		"",
		"HH:mm:ss",
		"d-MMM-yyyy",
		"MMM-yyyy",
		"dd-MM-yyyy",
		"dd-MM-yyyy",
		"EEE, MMM d, ''yy",
		"'Hour' h hh-hh",
		"yyyy.MM.dd HH:mm:ss",
		"yyyy.MM.dd E HH:mm:ss z"};

	private static final Locale[] locales = new Locale[] {Locale.ENGLISH, Locale.GERMAN, Locale.FRANCE };

	private static final String[] inputs = new String[] {
		"10:10:12",
		"Jan-2007",
		"02-11-2007",
		"Wed, Jul 4, \'01",
		"BLA-BLA-12",
		"10:00:00",
		"2008.03.30 01:00:00",
		"2008.03.30 02:00:00",
		"2008.03.30 03:00:00",
		"2008.10.26 01:00:00",
		"2008.10.26 2A:00:00",
		"2008.10.26 2B:00:00",
		"2008.10.26 02:00:00",
		"2008.10.26 03:00:00",
	  "2005.10.30 So 22:00:00 GMT"
 };

	public static void main(String[] args) {

		// Create time zone list
		TreeSet ts = MyUtils.getTimeZoneIDs();
		// The IDs are joined with a trailing ", " after each one.
		String s = "";
		Iterator it = ts.iterator();
		while (it.hasNext()) {
			s = s + it.next() + ", ";
		}
		// Dropping the last two characters removes the final separator, so this needs a non-empty
		// ID set.
		System.out.println("Available Time Zone IDs:" + s.substring(0, s.length() - 2));

		// Create language list
		System.out.println("All Locale IDs:" + MyUtils.getLanguageIDs());

		TimeZone tz = TimeZone.getDefault();
		System.out.println("Input timezone" + tz);
		TimeZone tz2 = TimeZone.getTimeZone("GMT");
		System.out.println("Output timezone" + tz2);

		// Both formats use the same pattern and differ only in zone. The input format uses the
		// default zone and prints the transition hours; the output format uses GMT and prints the
		// parsed inputs.
		SimpleDateFormat sdfin = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
		sdfin.setTimeZone(tz);
		SimpleDateFormat sdfout = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
		sdfout.setTimeZone(tz2);

		for (int i=0; i < inputs.length; i++) {
			Date d = MyUtils.parseDate(inputs[i], dateformats, locales, tz);
			// inDaylightTime is asked of the default zone, which is the same zone used to parse.
			System.out.println(inputs[i] + ":" + (d != null ? "parsed:"+sdfout.format(d)+", daylight:"+tz.inDaylightTime(d) : "parsing failed!"));
		}

		// Iterator for time series
		Date begin = MyUtils.parseDate("2008.01.01 00:00:00", dateformats, locales, tz);
		Date end = MyUtils.parseDate("2008.12.31 23:00:00", dateformats, locales, tz);
		TimeUnit tu = TimeUnit.HOUR;
		TimeSeries tt = new TimeSeries(begin, end, tu, tz);
		TimeSeries.TimeSeriesIterator it1=(TimeSeries.TimeSeriesIterator)tt.iterator();
		// The if/else-if prints at most one message per step, and a start is checked first.
		while(it1.hasNext()) {
			Date d=(Date)it1.next();
			if(it1.daylightSavingsBeginned()) {
				System.out.println("Daylight savings time begins: "+sdfin.format(d));
			} else if(it1.daylightSavingsEnded()) {
				System.out.println("Daylight savings time ends: "+sdfin.format(d));
			}
		}

		SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yy");
		// Lenient parsing rolls out-of-range fields over instead of rejecting them.
		sdf2.setLenient(true);
		String date = "06.12.08";
		try {
			System.out.println(sdf2.format(sdf2.parse(date)));
		} catch (ParseException e) {
			System.out.println("Parsing of "+date+" failed!");
		}

		SimpleDateFormat sdf3 = null;
		String datef = "\"MMM-yyyy\",XXX,EN";
		try {
			sdf3 = SimpleDateFormatInputParser.parse(datef);
		} catch (ParseException e1) {
			System.out.println("Parsing of "+datef+" failed:"+e1.getMessage());
			// The remaining steps need sdf3, so a bad spec ends the run here.
			return;
		}
		// Strict mode makes the parse fail on any field the pattern does not accept.
		sdf3.setLenient(false);
		date = "Apr-2007";
		try {
			System.out.println(sdf3.format(sdf3.parse(date)));
		} catch (ParseException e) {
			System.out.println("Parsing of "+date+" failed:"+e.getMessage());
		}
	}
}
