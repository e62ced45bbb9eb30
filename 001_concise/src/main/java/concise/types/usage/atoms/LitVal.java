/*
 * Literal token for plain values whose printed form escapes characters that carry meaning in the
 * notation.
 */
package concise.types.usage.atoms;

import concise.external.External;
import concise.external.objects.ExternalCharacter;
import concise.external.objects.ExternalUniqueString;
import concise.parser.Unlexer;
import concise.types.usage.UsageTokenRegistry;

public class LitVal extends Literal {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(LitVal.class, 34);
	
	public LitVal() { super(); }
	public LitVal(char c) { super(c); }
	public LitVal(int i) { super(i); }
	public LitVal(double d) { super(d); }
	public LitVal(External data) { super(data); }
	public LitVal(String s) { super(s); }

	public boolean isUnitable() { return Unlexer.isExternalUnitable(getData()); }

	@Override
	public String toString() {
		// Each special character maps to an escape: '&' prints as "&1", '#', space, newline,
		// backspace, '\0' and '!' as two-character sequences, and '\1' prints as nothing.
		if (getData() instanceof ExternalCharacter) {
			char c = ((ExternalCharacter)getData()).get();
			if (c == '&') return c + "1";
			else if (c == '#') return "&#";
			else if (c == ' ') return "&b";
			else if (c == '\n') return "&n";
			else if (c == '\b') return "&c";
			else if (c == '\0') return "&0";
			else if (c == '\1') return "";
			else if (c == '!') return "&!";
			else return "" + c;
		} else if (getData() instanceof ExternalUniqueString) {
			String s = getData().toString();
			int len;
			// Counts the leading ampersands. A string made only of them prints as "&" plus the
			// count, so "&&&" gives "&3". Any other string prints unchanged.
			for (len = 0; len < s.length() && s.charAt(len) == '&'; len++);
			if (len == s.length()) return "&" + len;
			else return s;
		} else return getData().toString();
	}
}
