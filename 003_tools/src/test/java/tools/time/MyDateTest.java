/*
 * Checks MyDate stepping by one day and its day typing against a five-day week plan with one
 * holiday.
 */
package tools.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class MyDateTest {

	@Test
	public void nextThenPrevReturnsToTheDayStart() throws Exception {
		MyDate d = new MyDate("05.03.2021");
		// Comparing toDate shows next followed by prev returns exactly the parsed day.
		assertEquals(d.toDate(), d.next().prev().toDate());
	}

	@Test
	public void getDayTypeWalksBackwardsFromThePreviousDay() throws Exception {
		// In the expected result 0 is a working day, 1 a weekend day and 2 a holiday; -3 asks for
		// the three days before 10.03.
		boolean[] weekplan = {true, true, true, true, true, false, false};
		Vector<MyDateInterval> holidays = new Vector<MyDateInterval>();
		holidays.add(new MyDateInterval(new MyDate("09.03.2021"), new MyDate("09.03.2021")));
		// 09.03.2021 Tuesday (holiday), 08.03 Monday, 07.03 Sunday
		assertArrayEquals(new int[]{2, 0, 1},
				new MyDate("10.03.2021").getDayType(-3, weekplan, holidays));
	}
}
