package tools.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds a SimpleDateFormat from a description "pattern",timezone,language
 * (e.g. "MMM-yyyy",Europe/Berlin,EN). Time zone and language may be left out or empty;
 * an unknown time zone id (e.g. XXX) keeps the default zone.
 */
public class SimpleDateFormatInputParser {

	public static SimpleDateFormat parse(String s) throws ParseException {
		s = s.trim();
		int end = s.lastIndexOf('"');
		if (!s.startsWith("\"") || end < 1) {
			throw new ParseException("Date format pattern must be given in \"\": " + s, 0);
		}
		String[] opts = s.substring(end + 1).split(",", -1);
		if (!opts[0].trim().isEmpty()) {
			throw new ParseException("',' expected after the date format pattern: " + s, end + 1);
		}
		String lang = opts.length > 2 ? opts[2].trim() : "";
		SimpleDateFormat sdf;
		try {
			sdf = lang.isEmpty() ? new SimpleDateFormat(s.substring(1, end))
					: new SimpleDateFormat(s.substring(1, end), new Locale(lang.toLowerCase()));
		} catch (IllegalArgumentException ex) {
			throw new ParseException("Invalid date format pattern: " + ex.getMessage(), 1);
		}
		if (opts.length > 1 && Arrays.asList(TimeZone.getAvailableIDs()).contains(opts[1].trim())) {
			sdf.setTimeZone(TimeZone.getTimeZone(opts[1].trim()));
		}
		return sdf;
	}
}
