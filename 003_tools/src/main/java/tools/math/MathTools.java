package tools.math;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Formatter;
import java.util.Locale;

/**
 * Static helpers: formatting and parsing of doubles, a small boolean expression evaluator and
 * counting functions.
 */
public class MathTools {

	//and, or and not for boolean
	public static final String AND="and";
	public static final String OR="or";
	public static final String NOT="not";
	
	//logical and, or and not for boolean
	public static final String LOG_AND="&&";
	public static final String LOG_OR="||";
	public static final String LOG_NOT="!";
	
	public static final String LBRACE="(";
	public static final String RBRACE=")";
	
	
	
	//constants for FALSE, TRUE and NEUTRAL
	public static final int FALSE=0;
	/**
	 * Results of evalBoolean; neutral leaves the other operand unchanged under and and or.
	 */
	public static final int TRUE=1;
	public static final int NEUTR=2;

	
	
	public static boolean isInf(int n){
		// Integer.MAX_VALUE and its negation count as infinite; Integer.MIN_VALUE does not.
		return n==Integer.MAX_VALUE || n==-Integer.MAX_VALUE;
	}
	
	
	public static boolean isInf(double d){
		return d==Double.POSITIVE_INFINITY || d==Double.NEGATIVE_INFINITY;
	}


	public static double round(double d,int decimalPlace) {
		// Going through Double.toString rounds the decimal text, so round(2.675,2) gives 2.68.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}


	/*
	 * formats a double for reading in ampl files etc.
	 */
	public static String format(double d){
		if (d==Double.POSITIVE_INFINITY) return "inf";
		if (d==Double.NEGATIVE_INFINITY) return "-inf";
		// Whole values in int range print without ".0", e.g. 3.0 gives "3"; 1e10 fails the test
		// because the cast saturates, and prints as "1.0E10".
		if (d==(int)d) return ""+(int)d;
		return ""+d;
	}


	/* 
	 * returns a double number formated in maximal decimal positions
	 */
	public static String format(double d,int decPos){
		if (d==Double.POSITIVE_INFINITY) return "inf";
		if (d==Double.NEGATIVE_INFINITY) return "-inf";		
		if (d==(int)d) return ""+(int)d;
		// Locale.US keeps "." as the decimal mark. If formatting throws, the empty buffer is
		// returned.
		Formatter form = new Formatter(Locale.US);
		try {
			form.format("%."+decPos+"f", new Double(d));
		}catch (Exception e) {
			//ignore
		}
		return form.toString();
	}



	/**
	 * returns a scientific number, rounded to decPos decimal positions
	 */
	public static String sciFormat(double d,int decPos){
		if (d==Double.POSITIVE_INFINITY) return "inf";
		if (d==Double.NEGATIVE_INFINITY) return "-inf";		
		if (d==(int)d) return ""+(int)d;
		Formatter form = new Formatter(Locale.US);
		try {
			form.format("%."+decPos+"e", new Double(d));
		}catch (Exception e) {
			//do nothing
		}
		return form.toString();
	}

	
	
	
	/*
	 * @see Double#parseDouble(String)
	 */
	public static double parseDouble(String s) throws NumberFormatException {
		//handles inf and nan
		String s2=s.toLowerCase();
		// && binds tighter than ||; the "#INF" markers match only in upper case, and a leading '-'
		// decides the sign.
		if (s2.equals("inf") || s.contains("#INF") && s.charAt(0)!='-') return Double.POSITIVE_INFINITY;
		if (s2.equals("nan") || s.contains("#NAN") || s.contains("#QNAN")) return Double.NaN;
		if (s2.equals("-inf") || s.contains("#INF") && s.charAt(0)=='-') return Double.NEGATIVE_INFINITY;
		return Double.parseDouble(s);
	}
	
	
	/*
	 * parses a String containg boolean operations and retuns an integer
	 * 0=false,1=true and 2=neutral element.
	 */
	public static int evalBoolean(String s) throws ParseException{
		//the length of the operation mark
		int len=0;
		int ind=-1;
		int ind2=-1;
		
		//replace all capsled true false into numbers
		s=s.replace("true", "1");
		s=s.replace("false", "0");
		//remove spaces
		s=s.replace(" ", "");
		
		//map all and, or and not and to &&, || and !
		s=s.replace(AND, LOG_AND);
		s=s.replace(OR, LOG_OR);
		s=s.replace(NOT, LOG_NOT);
		
		//bracket search; does anyone noticed the combination of recursion and while-loops? ;)
		while ((ind=s.lastIndexOf(LBRACE))!=-1){
			ind2=s.substring(ind).indexOf(RBRACE);
			if (ind2==-1) throw new ParseException("Unclosed bracket found at pos "+ind+", of the string:"+s, ind);
			ind2+=ind;
			//solve that bracket with recursion
			String s1=s.substring(0,ind);
			String s2=s.substring(ind+1,ind2);
			String s3=s.substring(ind2+1);
			s=s1+evalBoolean(s2)+s3;
		}
		//look if there are still closing brackets
		if ((ind=s.indexOf(RBRACE))!=-1) throw new ParseException("Unclosed bracket found at pos "+ind+", of the string:"+s, ind);
		
		
		//handle all nots;
		while ((ind=s.indexOf(LOG_NOT))!=-1){
			String op=LOG_NOT;
			//set the operation marks length
			len=op.length();
			//can a true false follow? set the length of the marks
			if (ind>=s.length()-len) throw new ParseException("A "+op+" sign found at the end of the string:"+s, ind);
			//search the following true or false
			int erg;
			int v=parseBool(s.charAt(ind+len));
			//search for an error
			if (v==ERR)	throw new ParseException("Missing true or false after the "+op+" sign at pos "+ind+", of the string:"+s, ind);
			//calculate the result
			erg=-1;
			// Negating neutral stays neutral.
			if (v==NEUTR) erg=NEUTR; else erg=(v==FALSE ? TRUE : FALSE);
			//set the new String
			s=s.substring(0,ind)+erg+s.substring(ind+len+1);
		}
		
		//test for and
		while ((ind=s.indexOf(LOG_AND))!=-1){
			String op=LOG_AND;
			//set the operation marks length
			len=op.length();
			//can a false/true ame before or after the operator
			if (ind<=0 || ind>=s.length()-len) throw new ParseException("An "+op+" sign found at the end or at the beginning of the string:"+s, ind);
			//search the erg
			int erg;
			int v1=parseBool(s.charAt(ind-1));
			int v2=parseBool(s.charAt(ind+len));
			//search for an error
			if (v1==ERR || v2==ERR)	throw new ParseException("Missing true or false one or on both side of the "+op+" sign at pos "+ind+", of the string:"+s, ind);
			//calculate the erg
			erg=-1;
			// Neutral is the identity: 2&&x gives x, and 2&&2 stays 2.
			if (v1==NEUTR && v2==NEUTR) erg=NEUTR;
			else if (v1==NEUTR) erg=v2;
			else if (v2==NEUTR) erg=v1;
			else erg=(v1==TRUE && v2==TRUE ? TRUE : FALSE);
			//set the new String
			s=s.substring(0,ind-1)+erg+s.substring(ind+len+1);
		}

		//test for or
		while ((ind=s.indexOf(LOG_OR))!=-1){
			String op=LOG_OR;
			//set the operation marks length
			len=op.length();
			//can a false/true ame before or after the operator
			if (ind<=0 || ind>=s.length()-len) throw new ParseException("An "+op+" sign found at the end or at the beginning of the string:"+s, ind);
			//search the erg
			int erg;
			int v1=parseBool(s.charAt(ind-1));
			int v2=parseBool(s.charAt(ind+len));
			//search for an error
			if (v1==ERR || v2==ERR)	throw new ParseException("Missing true or false one one or both side of the "+op+" sign at pos "+ind+", of the string:"+s, ind);
			//calculate the erg
			erg=-1;
			if (v1==NEUTR && v2==NEUTR) erg=NEUTR;
			else if (v1==NEUTR) erg=v2;
			else if (v2==NEUTR) erg=v1;
			else erg=(v1==TRUE || v2==TRUE ? TRUE : FALSE);
			//set the new String
			s=s.substring(0,ind-1)+erg+s.substring(ind+len+1);
		}
		
		//there should only be a single digit left
		if (s.length()!=1) throw new ParseException("Cannot parse the remainig string:"+s, 0);

		// Yields 0, 1 or 2; a lone character other than these comes back as -1.
		return parseBool(s.charAt(0));
	}
	

	/**
	 * Digits that stand for the truth values in the rewritten string.
	 */
	private final static char TRUE_C="1".charAt(0);
	private final static char FALSE_C="0".charAt(0);
	private final static char NEUTR_C="2".charAt(0);
	private final static int ERR=-1;

	
	/*
	 * parses a boolean
	 */
	private static int parseBool(char c){
		if (c==FALSE_C) return FALSE;
		if (c==TRUE_C) return TRUE;
		if (c==NEUTR_C) return NEUTR;
		return ERR;		
	}

	
	/*
	 * Binomialkoeffizient
	 */
	public static int binomial(int a,int b){
	    	// Pascal's triangle in an (a+1)x(b+1) int table, e.g. binomial(4,2)=6; entries with
	    	// k>n stay 0. Negative a or b throws NegativeArraySizeException, and large results
	    	// overflow int.
	    	int[][] binomial=new int[a+1][b+1];
	    	for (int k=1;k<=b;k++){
	    		binomial[0][k]=0;
	    	}
	    	for (int n=0;n<=a;n++){
	    		binomial[n][0]=1;
	    	}
	    	for (int n = 1; n <= a; n++) {
	        	for (int k = 1; k <= b; k++) {
	        		binomial[n][k]=binomial[n-1][k-1] + binomial[n-1][k];
	        	}
	    	}
	    	
    		return binomial[a][b];
 	}
	
	
	
	
	/**
	 * Faktorial
	 */
	public static long faktorial(int a,int b){
		long fak=1;
		for (int i=1;i<=b;i++) fak*=i;
	    return fak;
 	}


	
	/**
	 * returns the smallest value in the given values
	 */
	public static double min(double n1,double... numbers){
		// Comparisons with NaN are false, so a NaN among numbers never becomes the minimum, while
		// a NaN n1 is kept.
		double min=n1;
		for (double n:numbers){
			if (n<min) min=n;
		}
		return min;
	}
	
	
	/**
	 * returns the largest value in the given values
	 */
	public static double max(double n1,double... numbers){
		double max=n1;
		for (double n:numbers){
			if (n>max) max=n;
		}
		return max;
	}

}
