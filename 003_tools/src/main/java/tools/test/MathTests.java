/*
 * Console driver that exercises the math helper types by printing each input with its result.
 * Integer interval sets are built, copied through their string form, cut and queried for members;
 * double intervals are parsed and checked for membership while their ends switch from closed to
 * open. String sets are copied, united, cut and matched against patterns with asterisks, and a
 * series reports sum, mean and variation. Boolean expressions and the range and argument parsers
 * in MyUtils finish the run. A ParseException prints a stack trace and the run continues with the
 * next case.
 */
package tools.test;

import java.text.ParseException;
import java.util.Iterator;

import tools.MyUtils;
import tools.math.MathTools;
import tools.math.Series;
import tools.math.StringSet;
import tools.math.interval.DoubleInterval;
import tools.math.interval.IntegerInterval;
import tools.math.interval.IntegerIntervalSet;

public class MathTests {
	/**
	 * Fixtures chosen to test edge cases: i4 at 11 lies between i1 (ending at 10) and i3 (starting
	 * at 12), i7 and i8 overlap i6, and i9 is a single point inside i2.
	 */
	static IntegerInterval i1 = new IntegerInterval(1, 10),
			i2 = new IntegerInterval(1, 6),
			i3 = new IntegerInterval(12, 15),
			i4 = new IntegerInterval(11, 11),
			i5 = new IntegerInterval(17, 17),
			i6 = new IntegerInterval(18, 20),
			i7 = new IntegerInterval(13, 21),
			i8 = new IntegerInterval(18, 23),
			i9 = new IntegerInterval(5, 5);
	/**
	 * The lower bound 5.1 and the infinite upper bound equal c5 and c6, so the contains checks hit
	 * both ends exactly.
	 */
	static DoubleInterval i10 = new DoubleInterval(5.1, Double.POSITIVE_INFINITY);
	static double d1 = 1, d2 = 3.44, d3 = -11.34;

	public static void main(String[] args) {
		// IntegerIntervalSet
		System.out.println("********INTERVAL SET********");
		//Initialize test sets
		IntegerIntervalSet set = new IntegerIntervalSet();
		set.add(i1);
		System.out.println("Added " + i1 + " to set 1, Result:" + set);
		set.add(i2);
		System.out.println("Added " + i2 + " to set 1, Result:" + set);
		set.add(i3);
		System.out.println("Added " + i3 + " to set 1, Result:" + set);
		set.add(i4);
		System.out.println("Added " + i4 + " to set 1, Result:" + set);
		set.add(i5);
		System.out.println("Added " + i5 + " to set 1, Result:" + set);
		
		IntegerIntervalSet set2 = new IntegerIntervalSet();
		set2.add(i6);
		System.out.println("Added " + i6 + " to set 2, Result:" + set2);
		set2.add(i7);
		System.out.println("Added " + i7 + " to set 2, Result:" + set2);
		set2.add(i8);
		System.out.println("Added " + i8 + " to set 2, Result:" + set2);
		set2.add(i9);
		System.out.println("Added " + i9 + " to set 2, Result:" + set2);
		// Try over adding
		set2.add(i9);

		System.out.println("Width of " + set + " = " + set.width());
		// Try copy
		IntegerIntervalSet set3 = null;
		try {
			// Copying by parsing toString checks that the printed form round-trips; if parsing
			// throws, set3 stays null and prints as null.
			set3 = IntegerIntervalSet.parse(set.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("Copy of set 1, Result:" + set3);

		// Try cut on Intervals
		System.out.println("Cutting " + i1 + " with " + i2 + ", Result:"
				+ i1.cut(i2));
		// i5 (17) and i6 (18 to 20) do not overlap, while i9 (5) lies inside i2 (1 to 6).
		System.out.println("Cutting " + i5 + " with " + i6 + ", Result:"
				+ i5.cut(i6));
		System.out.println("Cutting " + i2 + " with " + i9 + ", Result:"
				+ i2.cut(i9));

		// Set cutting
		IntegerIntervalSet set4 = new IntegerIntervalSet();
		set4.add(i1);
		set4.add(i5);
		set4.add(i3);
		IntegerIntervalSet set5 = new IntegerIntervalSet();
		set5.add(i2);
		set5.add(i6);
		set5.add(i9);
		System.out.println("Cutting " + set4 + " with " + set5 + ", Result:"
				+ set4.cut(set5));
		
		// Against set 1: 24 is past every interval, 8 lies inside 1 to 10, 17 is the single-point
		// interval, and 16 falls between 15 and 17.
		int c1 = 24, c2 = 8, c3 = 17, c4 = 16;
		System.out.println(set + " contains " + c1 + ", Result:"  + set.contains(c1));
		System.out.println(set + " contains " + c2 + ", Result:"  + set.contains(c2));
		System.out.println(set + " contains " + c3 + ", Result:"  + set.contains(c3));
		System.out.println(set + " contains " + c4 + ", Result:"  + set.contains(c4));
		
		System.out.println("********DOUBLE INTERVAL********");
		// Three spellings of an interval: comma separated, dash separated with negative bounds,
		// and bracket notation with an open lower end.
		String par1 = "-3,14";
		String par2 = "-3--1";
		String par3 = "(-3--1]";
		try {
			System.out.println("parse " + par1 + ", Result:" + DoubleInterval.parse(par1));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		try {
			System.out.println("parse " + par2 + ", Result:" + DoubleInterval.parse(par2));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		try {
			System.out.println("parse " + par3 + ", Result:" + DoubleInterval.parse(par3));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		Double c5 = new Double(5.1);
		Double c6 = new Double(Double.POSITIVE_INFINITY);
		
		try {
			System.out.println("parse " + i10 + ", Result:" + DoubleInterval.parse(i10.toString()));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		System.out.println(i10 + " contains " + c5 + ", Result:"  + i10.contains(c5));
		System.out.println(i10 + " contains " + c6 + ", Result:"  + i10.contains(c6));
		
		// With the lower end open, 5.1 is tested again at the boundary, and the following parse
		// shows whether the open end survives the string round trip.
		i10.setLowerClosed(false);
		
		System.out.println(i10 + " contains " + c5 + ", Result:"  + i10.contains(c5));
		System.out.println(i10 + " contains " + c6 + ", Result:"  + i10.contains(c6));
		
		try {
			System.out.println("parse " + i10 + ", Result:" + DoubleInterval.parse(i10.toString()));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		// Same check for the upper end at positive infinity.
		i10.setUpperClosed(false);
		System.out.println(i10 + " contains " + c6 + ", Result:"  + i10.contains(c6));
		try {
			System.out.println("parse " + i10 + ", Result:" + DoubleInterval.parse(i10.toString()));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		//String set
		System.out.println("********STRING SET********");
		StringSet ss = new StringSet();
		// Papa is added twice to show how the set treats duplicates.
		ss.add("Papa"); ss.add("Mama"); ss.add("Papa");
		System.out.println("String set 1:" + ss.toString());
		//Test copy
		StringSet ss2 = StringSet.parse(ss.toString());
		System.out.println("Copy of " + ss + ", Restuls in the set 2:" + ss2);
		
		//Test union and cut
		ss2.add("Baba");
		// ss2 now holds one element not in ss, so union and cut give different results.
		System.out.println(ss + " united with " + ss2 + ", Result:" + ss.union(ss2));
		System.out.println(ss + " cut with " + ss2 + ", Result:" + ss.cut(ss2));
		//Test of contains
		//Try all intresting cases
		String s1 = "Papa", s2 = "*ap*", s3 = "*Pa", s4 = "*Ma",
		s5 = "*ma", s6 = "Pa*";
		// Patterns cover an exact word, asterisks at both ends, a leading asterisk only and a
		// trailing asterisk only, and a case difference between Ma and ma.
		System.out.println(ss + " contains " + s1 + ", Result:"  + ss.contains(s1));
		System.out.println(ss + " contains " + s2 + ", Result:"  + ss.contains(s2));
		System.out.println(ss + " contains " + s3 + ", Result:"  + ss.contains(s3));
		System.out.println(ss + " contains " + s4 + ", Result:"  + ss.contains(s4));
		System.out.println(ss + " contains " + s5 + ", Result:"  + ss.contains(s5));
		System.out.println(ss + " contains " + s6 + ", Result:"  + ss.contains(s6));
		
		//Series
		Series s = new Series();
		// With 1, 3.44 and -11.34 the sum is -6.9 and the mean is -2.3.
		s.add(d1);
		System.out.println("Added " + d1 + " to series, Result:" + s);
		s.add(d2);
		System.out.println("Added " + d2 + " to series, Result:" + s);
		s.add(d3);
		System.out.println("Added " + d3 + " to series, Result:" + s);
		System.out.println("Sum = " + s.getSum());
		System.out.println("Mean = " + s.getMean());
		System.out.println("Variation = " + s.getVar());
		
		//Numbers
		System.out.println("Biggest integer = " + Integer.MAX_VALUE);
		System.out.println("Biggest long = " + Long.MAX_VALUE);
		
		//LOGIC
		String ins = "!(true && false)&&!((false)&&(true||false))";
		try {
			// The result is discarded; only a ParseException would produce output here.
			MathTools.evalBoolean(ins);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		System.out.println("********LOGIC TEST********");
		// 1 and 0 stand for true and false; the next two inputs use 2 to show how other numbers
		// are treated.
		String in = "(1&&0)||!(1||0)";
		try {
			System.out.println(in + " = " + MathTools.evalBoolean(in));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		in = "(1&&2)||!(1||0)";
		try {
			System.out.println(in + " = " + MathTools.evalBoolean(in));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		in = "(2&&2)||!(2)";
		try {
			System.out.println(in + " = " + MathTools.evalBoolean(in));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		try {
			String st = "1{ll la} test {44}";
			// Ranges between an opening and a closing delimiter; the quote cases use the same
			// string for both, and the third string has three quotes, so one is left unpaired.
			IntegerIntervalSet res = MyUtils.findRanges(st, "{", "}");
			System.out.println(st + ", ranges = " + res);
			st = "2\"ll la\" test \"44\"";
			res = MyUtils.findRanges(st, "\"", "\"");
			System.out.println(st + ", ranges = " + res);
			Iterator it = res.iterator();
			while(it.hasNext()){
				IntegerInterval in1 = (IntegerInterval)it.next();
				// getUpper is treated as an inclusive index, hence the +1 for substring's
				// exclusive end.
				System.out.println(st.substring(in1.getLower(), in1.getUpper()+1));
			}
			st = "3\"ll la\" test 44\"";
			res = MyUtils.findRanges(st, "\"", "\"");
			System.out.println(st + ", ranges = " + res);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		try {
			String st = "python \"C:\\Dokumente und Einstellungen\\user\\Anwendungsdaten\\TestEnvironment\\solvers\\BARON\\solvescriptbaron.py\" \"C:\\Dokumente und Einstellungen\\user\\Anwendungsdaten\\TestEnvironment\\solvers\\BARON\" \"C:\\Dokumente und Einstellungen\\user\\Anwendungsdaten\\TestEnvironment\\solvers\\BARON\\res\\newlib_044\" solveplist.lst \"\" \"C:\\Programme\\GAMS23.2\" 2147483647";
			// Splits on spaces but keeps quoted parts together, including paths that contain
			// spaces and an empty quoted argument.
			String[] par =  MyUtils.argumentParser(st, " ", "\"", "\"");
			System.out.println(st + " parsed:");
			for(int i = 0; i < par.length; i++)
				System.out.println(par[i]);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
			
	}

}
