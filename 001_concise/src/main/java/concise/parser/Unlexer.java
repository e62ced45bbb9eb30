package concise.parser;

import concise.external.External;
import concise.external.interfaces.ExternalCharSequence;
import concise.external.objects.ExternalCharacter;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;

/** An "unlexer".
 * Its role is to give instructions for unlexing tokens,
 * Notably on what to capitalize,
 * when a space should be inserted between tokens etc.
 * 
 *
 */
public class Unlexer {

	/**
	 * These class values are used as indices into both tables, so they must stay within 0..10 to
	 * match the 11 rows and columns.
	 */
	public static int NOTHING = 0;
	public static int NEWLINE = 1;
	public static int H_WHITESPACE = 2;
	public static int WORD = 3;
	public static int LINE = 4;
	public static int PUNCT_MAJOR = 5;
	public static int PUNCT_MINOR = 6;
	public static int PUNCT_OPEN = 7;
	public static int PUNCT_CLOSE = 8;
	public static int APOSTROPHE = 9;
	public static int SYMBOL = 10;
	
	private static Unlexer instance = null;
	
	/**
	 * The row is the class of the earlier token and the column the class of the later one. WORD
	 * then WORD gives a space. WORD then PUNCT_MAJOR gives none, producing "end.". The PUNCT_OPEN
	 * row is all false, so nothing is spaced after "(".
	 */
	private boolean[][] needSpaceBetweenTbl = new boolean[][] {
										{false, false, false, false, false, false, false, false, false, false, false},  // NOTHING
										{false, false, false, false, false, false, false, false, false, false, false},  // NL
										{false, false, false, false, false, false, false, false, false, false, false},  // HWS
										{false, false, false, true, true, false, false, true, false, false, true},   // WORD
										{false, false, false, false, false, false, false, false, false, false, false},  // LINE
										{false, false, false, true, true, false, false, true, false, true, true},   // PUNCT_MAJOR
										{false, false, false, true, true, false, false, true, false, true, true},   // PUNCT_MINOR
										{false, false, false, false, false, false, false, false, false, false, false},  // PUNCT_OPEN
										{false, false, false, true, true, false, false, true, false, true, true},   // PUNCT_CLOSE
										{false, false, false, false, true, false, false, true, false, false, true},   // APOSTROPHE
										{false, false, false, true, true, false, false, true, false, true, true}}; // SYMBOL
	
	/**
	 * Indexed by the class of the preceding token. Text start (NOTHING), newlines, LINE and ".?!"
	 * capitalize what follows; plain whitespace does not.
	 */
	private boolean[] needCapitalAfterTbl = new boolean[] {true, true, false, false, true, true, false, false, false, false, false};
	
	/**
	 * Private constructor
	 */
	private Unlexer() {}
	
	/**
	 * Returns the unique instance of unlexer
	 * @return the instance of unlexer
	 */
	private static Unlexer getInstance() {
		if (instance == null) instance = new Unlexer();
		return instance;
	}
	
	/**
	 * Indicates whether or not a token can be unlexed jointly with another
	 * @param external the Concise external object
	 * @return true if the object is of type ExternalCharacter that is an alphanumeric or '-', an ExternalCharSequence, an ExternalInteger or an ExternalDouble
	 */
	public static boolean isExternalUnitable(External external) {
		if (external instanceof ExternalCharacter) {
			char c = ((ExternalCharacter) external).get();
			// '-' counts as unitable, so hyphens are classed as WORD and not as SYMBOL.
			return Character.isLetterOrDigit(c)  || c == '-';
		} else return external instanceof ExternalCharSequence || external instanceof ExternalInteger || external instanceof ExternalDouble;
	}
	
	/**
	 * Classifies a token object
	 * @param external the external form of the token
	 * @return the integer class of that token
	 */
	public static int classifyToken(External external) {
		if (isExternalUnitable(external)) {
			// Unitable tokens are tested first. Letters, digits and '-' therefore never reach the
			// punctuation checks below.
			if (external.toString().endsWith("\n")) return LINE;
			return WORD;
		} else if (external instanceof ExternalCharacter) {
			char c = ((ExternalCharacter) external).get();
			  if (c == '\n') return NEWLINE;
			  if (c == ' ' || c == '\t' || c == '\b') return H_WHITESPACE;
			  if (".?!".indexOf(c) != -1) return PUNCT_MAJOR;
			  if (",:;".indexOf(c) != -1) return PUNCT_MINOR;
			  // Curly quotes are treated like brackets, so no space goes after the opening one.
			  if ("([{“".indexOf(c) != -1) return PUNCT_OPEN;
			  if (")]}”".indexOf(c) != -1) return PUNCT_CLOSE;
			  if ("'’".indexOf(c) != -1) return APOSTROPHE;
			  // Any other single character is a SYMBOL. Anything neither a character nor unitable
			  // is NOTHING.
			  return SYMBOL;
		} else return NOTHING;
	}
	
	/**
	 * Indicates whether or not a space needs to be put between two tokens of two given classes
	 * @param token1 the first token
	 * @param token2 the second token
	 * @return whether a space needs to be put between the two token
	 */
	private boolean needSpaceBetweenImpl(int token1, int token2) {
		// An index outside 0..10 throws ArrayIndexOutOfBoundsException.
		return needSpaceBetweenTbl[token1][token2];
	}
	
	/**
	 * Indicates whether or not a space needs to be put between two tokens of two given classes
	 * @param token1 the first token
	 * @param token2 the second token
	 * @return whether a space needs to be put between the two token
	 */
	public static boolean needSpaceBetween(int token1, int token2) {
		return getInstance().needSpaceBetweenImpl(token1, token2);
	}
	
	/**
	 * Indicates whether or not the token following a token of a given class
	 * sould be capitalized
	 * @param token the token class
	 * @return whether the following token should be capitalized
	 */
	private boolean needCapitalAfterImpl(int token) {
		return needCapitalAfterTbl[token];
	}
	
	/**
	 * Indicates whether or not the token following a token of a given class
	 * sould be capitalized
	 * @param token the token class
	 * @return whether the following token should be capitalized
	 */
	public static boolean needCapitalAfter(int token) {
		return getInstance().needCapitalAfterImpl(token);
	}
}
