/*
 * Expression whose branches are alternatives, joined under name id 155 and printed with "&|"
 * between them. Parsing splits the text at "&|" and parses each piece as a token array.
 */
package concise.types.usage.expressions;

import concise.types.TypeException;
import concise.types.usage.LitVars;
import concise.types.usage.TargetLabels;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.UsageTokenRegistry;

import java.util.Iterator;

import tools.parser.ImprovedStringTokenizer;

public class Alternative extends Expr {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Alternative.class, 36);
	
	public Alternative() { super(155); }

	@Override
	public void add(UsageToken t) {
		if (t == this) { int i =1; }
		super.add(t);
	}

	@Override
	public String toString() { return toString("&|"); }

	@Override
	public String toString(String separator) {
		StringBuilder sb = new StringBuilder();
		Iterator<UsageToken> it = iterator();
		while (it.hasNext()) {
			UsageToken tok = it.next();
			// Nested alternatives are printed with the same separator between their own branches.
			if (tok instanceof Alternative) sb.append(((Alternative)tok).toString(separator));
			else sb.append(tok);
			// The separator goes only between branches, never after the last one.
			if (it.hasNext()) sb.append(separator);
		}
		return sb.toString();
	}
	
	public static Alternative parse(String s, TargetLabels tls, LitVars lvs) throws TypeException {
		Alternative alt = new Alternative();
		ImprovedStringTokenizer tokenizer = new ImprovedStringTokenizer(s, new String[] { "&|" });
		while (tokenizer.hasMoreTokens()) {
			// Each piece gets its own label set seeded from the caller's, so the caller's set is
			// never handed to the piece parser itself.
			TargetLabels allTargetLabels = new TargetLabels();
			allTargetLabels.addAll(tls);
			UsageTokenArray elements = UsageTokenArray.parse(tokenizer.nextToken(), allTargetLabels, null, lvs);
			// A one-token branch is added as that token alone; an empty branch is dropped, and a
			// longer one is added as a nested array.
			if (elements.size() == 1) alt.add(elements.get(0));
			else if (elements.size() > 0) alt.add(elements);
		}
		return alt;
	}

}
