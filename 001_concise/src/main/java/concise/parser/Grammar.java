package concise.parser;

import concise.DynGenPar.Cfg;
import concise.DynGenPar.Node;
import concise.DynGenPar.Parser;
import concise.DynGenPar.Rule;
import concise.external.External;
import concise.external.objects.ExternalCharacter;
import concise.external.objects.ExternalUniqueString;
import concise.records.RecordRoot;
import concise.records.RecordUnit;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;
import concise.types.usage.LitSubst;
import concise.types.usage.LitVar;
import concise.types.usage.Usage;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.atoms.CatVar;
import concise.types.usage.atoms.ChrRan;
import concise.types.usage.atoms.LitVal;
import concise.types.usage.atoms.Literal;
import concise.types.usage.expressions.Alternative;
import concise.types.usage.expressions.Anytimes;
import concise.types.usage.expressions.ChrRanges;
import concise.types.usage.expressions.Multiple;
import concise.types.usage.expressions.Optional;
import concise.types.usage.matches.MatchCase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import tools.classes.Pair;

/**
 * The context-free grammar of the usages of a type system for one target label, to be read by the
 * DynGenPar parser.
 * <ul>
 * <li>Every type def reached from the start category is a nonterminal; each usage definition of the
 * label is one of its rules. A union without usage derives its united types.</li>
 * <li>Variables (#x, #&gt;x, #=x) stand for the type of their field; alternatives, optional, repeated
 * parts, character ranges and literal variables get helper nonterminals. Line breaks and functions
 * read no input; match cases are taken as their plain content (their conditions are no CFG).</li>
 * <li>Nonterminals have negative ids. A literal is the token ConciseTokenSource delivers for it, the
 * negated external id (words in lower case); a character of a range is the token of its code, as
 * a byte token source delivers it.</li>
 * <li>The label of a rule is a String[] giving the field of each right-hand category, or null.</li>
 * </ul>
 */
public class Grammar extends Cfg {

	private final Session sess;
	private final TypeSystem ts;
	private final String targetLabel;
	private final ArrayList<UsageTarget> targets;
	private final HashMap<Integer, String> catNames = new HashMap<Integer, String>();
	private final HashMap<String, Integer> typeCats = new HashMap<String, Integer>();
	private final HashMap<String, Integer> litVarCats = new HashMap<String, Integer>();
	private final ArrayDeque<String> pending = new ArrayDeque<String>();
	private int nextCat = -1;

	/**
	 * Passes every token on unchanged.
	 */
	private final ConciseTokenSource.TokenHook tokenHook = new ConciseTokenSource.TokenHook() {
		public Pair<Integer, Integer> tokenHook(Pair<Integer, Integer> tok) {
			return tok;
		}

		public void setParser(Parser p) {
		}
	};

	/**
	 * Builds the rules from the usages of the targets labelled targetLabel, starting at the start
	 * category of the type system or, if it has none, at its first type def with such a usage.
	 */
	public Grammar(Session sess, TypeSystem ts, String targetLabel) throws GrammarException {
		this.sess = sess;
		this.ts = ts;
		this.targetLabel = targetLabel;
		targets = ts.getTargets(targetLabel);
		TypeDef start = ts.getStartCategory();
		for (TypeDef td : ts.getAllTypeDefs()) {
			if (start == null && getDef(td.getName()) != null) start = td;
		}
		if (start == null)
			throw new GrammarException("The type system '" + ts.getName() + "' has no usage for the target label '" + targetLabel + "'.");
		setStartCat(typeCat(start.getName()));
		while (!pending.isEmpty()) {
			String name = pending.poll();
			int cat = typeCats.get(name);
			TypeDef td = ts.getTypeDef(name);
			UsageTokenArray<?> def = getDef(name);
			if (def instanceof Alternative) {
				for (UsageToken branch : (Alternative) def) addRule(cat, td, branch);
			} else if (def != null) {
				addRule(cat, td, def);
			} else if (td != null && td.isUnion()) {
				for (String member : td.getUnitedEntryDataNames())
					addRule(cat, new Rule(Collections.singletonList(typeCat(member)), new String[1]));
			}
		}
	}

	private UsageTokenArray<?> getDef(String typeName) {
		for (UsageTarget ut : targets) {
			Usage u = ut.getUsage(typeName);
			if (u != null && u.get(targetLabel) != null) return u.get(targetLabel);
		}
		return null;
	}

	private int newCat(String name) {
		catNames.put(nextCat, name);
		return nextCat--;
	}

	private int typeCat(String typeName) {
		Integer cat = typeCats.get(typeName);
		if (cat == null) {
			cat = newCat(typeName);
			typeCats.put(typeName, cat);
			pending.add(typeName);
		}
		return cat;
	}

	private int token(External ext) {
		if (ext instanceof ExternalCharacter) return charToken(((ExternalCharacter) ext).get());
		if (ext instanceof ExternalUniqueString) ext = new ExternalUniqueString(ext.toString().toLowerCase());
		int token = -sess.getExternalId(ext);
		catNames.put(token, ext.toString());
		return token;
	}

	private int charToken(int c) {
		catNames.put(c, String.valueOf((char) c));
		return c;
	}

	private void addRule(int cat, TypeDef td, UsageToken t) throws GrammarException {
		ArrayList<Integer> rhs = new ArrayList<Integer>();
		ArrayList<String> fields = new ArrayList<String>();
		symbols(t, td, rhs, fields);
		addRule(cat, new Rule(rhs, fields.toArray(new String[0])));
	}

	/**
	 * Appends the categories that read t to rhs, with their fields.
	 */
	private void symbols(UsageToken t, TypeDef td, List<Integer> rhs, List<String> fields) throws GrammarException {
		String field = null;
		int cat;
		if (t instanceof Literal) {
			cat = token(((Literal) t).getData());
		} else if (t instanceof LitSubst) {
			for (LitVal v : ((LitSubst) t).getInput()) symbols(v, td, rhs, fields);
			return;
		} else if (t instanceof CatVar) {
			CatVar cv = (CatVar) t;
			if (td == null)
				throw new GrammarException("The variable '" + cv + "' has no type def to refer to.");
			ArrayList<Pair<String, String>> pairs = td.findFieldAndTypeNamesForLabel(cv.getName());
			if (cv.isSelfReference()) {
				cat = typeCat(td.getName());
			} else if (pairs.size() == 1) {
				cat = typeCat(pairs.get(0).getSecond());
				field = pairs.get(0).getFirst();
			} else if (pairs.isEmpty()) {
				throw new GrammarException("No field for the variable '" + cv + "' in '" + td.getName() + "'.");
			} else {
				cat = newCat(cv.toString());
				for (Pair<String, String> p : pairs)
					addRule(cat, new Rule(Collections.singletonList(typeCat(p.getSecond())), new String[] {p.getFirst()}));
			}
		} else if (t instanceof LitVar) {
			cat = litVarCat((LitVar) t);
		} else if (t instanceof MatchCase) {
			symbols(((MatchCase) t).getData(), td, rhs, fields);
			return;
		} else if (t instanceof ChrRan || t instanceof ChrRanges) {
			cat = newCat(t.toString());
			for (ChrRan r : t instanceof ChrRan ? Collections.singletonList((ChrRan) t) : ((ChrRanges) t).getAll())
				for (int c = r.getRange().getLower(); c <= r.getRange().getUpper(); c++)
					addRule(cat, new Rule(Collections.singletonList(charToken(c)), new String[1]));
		} else if (t instanceof Alternative) {
			cat = newCat(t.toString());
			for (UsageToken branch : (Alternative) t) addRule(cat, td, branch);
		} else if (t instanceof Optional || t instanceof Anytimes || t instanceof Multiple) {
			// Optional: h -> | seq, Anytimes: h -> | seq h, Multiple: h -> seq | seq h
			cat = newCat(t.toString());
			ArrayList<Integer> seq = new ArrayList<Integer>();
			ArrayList<String> seqFields = new ArrayList<String>();
			for (UsageToken m : (UsageTokenArray<?>) t) symbols(m, td, seq, seqFields);
			if (!(t instanceof Multiple)) addRule(cat, new Rule(new ArrayList<Integer>(), new String[0]));
			addRule(cat, new Rule(seq, seqFields.toArray(new String[0])));
			if (!(t instanceof Optional)) {
				seq.add(cat);
				seqFields.add(null);
				addRule(cat, new Rule(seq, seqFields.toArray(new String[0])));
			}
		} else if (t instanceof UsageTokenArray) {
			for (UsageToken m : (UsageTokenArray<?>) t) symbols(m, td, rhs, fields);
			return;
		} else {
			// line breaks and functions read no input
			return;
		}
		rhs.add(cat);
		fields.add(field);
	}

	private int litVarCat(LitVar lv) throws GrammarException {
		Integer cat = litVarCats.get(lv.getName());
		if (cat != null) return cat;
		cat = newCat("$" + lv.getName());
		litVarCats.put(lv.getName(), cat);
		UsageTokenArray<?> def = lv.get(targetLabel);
		for (UsageTarget ut : targets) {
			if (def == null && ut.getLitVar(lv.getName()) != null) def = ut.getLitVar(lv.getName()).get(targetLabel);
		}
		if (def == null && ts.getLitVars().get(lv.getName()) != null) def = ts.getLitVars().get(lv.getName()).get(targetLabel);
		if (def == null)
			throw new GrammarException("The literal variable '" + lv.getName() + "' has no definition for '" + targetLabel + "'.");
		if (def instanceof Alternative) {
			for (UsageToken branch : (Alternative) def) addRule(cat, null, branch);
		} else {
			addRule(cat, null, def);
		}
		return cat;
	}

	/**
	 * @return names of the nonterminals (type defs, helpers) and of the tokens of the grammar
	 */
	public HashMap<Integer, String> getCatNames() {
		return catNames;
	}

	public ConciseTokenSource.TokenHook getTokenHook() {
		return tokenHook;
	}

	/**
	 * Converts a parse tree of this grammar into a record named rootName: every category read for a
	 * field becomes a record unit of its type under that field, a type def without fields gets
	 * the text of its tokens as entry. Of ambiguous derivations the first is taken.
	 */
	public RecordRoot parseTreeToRecord(Node tree, String rootName) {
		String type = catNames.get(tree.cat());
		RecordRoot root = new RecordRoot(sess, rootName, typeSystemId(type), type);
		fill(root, tree);
		return root;
	}

	private void fill(RecordUnit ru, Node node) {
		StringBuilder text = new StringBuilder();
		collect(ru, node, text);
		if (!ru.hasChildren() && text.length() > 0) ru.setEntryData(new LitVal(text.toString()).getData());
	}

	private void collect(RecordUnit ru, Node node, StringBuilder text) {
		if (node.children().isEmpty()) {
			String s = catNames.containsKey(node.cat()) ? catNames.get(node.cat()) : sess.getString(-node.cat());
			if (node.cat() > 0) text.append(text.length() > 0 && s.length() > 1 ? " " : "").append(s);
			return;
		}
		concise.DynGenPar.Alternative alt = node.children().get(0);
		String[] fields = alt.label() instanceof String[] ? (String[]) alt.label() : new String[0];
		List<Node> nodes = alt.toList();
		for (int i = 0; i < nodes.size(); i++) {
			if (i < fields.length && fields[i] != null) {
				String type = catNames.get(nodes.get(i).cat());
				RecordUnit child = new RecordUnit(sess, fields[i], null, typeSystemId(type), type);
				fill(child, nodes.get(i));
				ru.add(child);
			} else {
				collect(ru, nodes.get(i), text);
			}
		}
	}

	private Integer typeSystemId(String typeName) {
		TypeDef td = ts.getTypeDef(typeName);
		return td == null ? null : sess.getAuthId(td.getSystemName(), sess.getCurrentLangId());
	}

	/**
	 * Lists the rules, one per line as "Cat -> 'token' Type(field) ...", nonterminals in the order
	 * they were made.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("start: " + catNames.get(getStartCat()) + "\n");
		TreeMap<Integer, List<Rule>> sorted = new TreeMap<Integer, List<Rule>>(Collections.reverseOrder());
		sorted.putAll(getRules());
		for (Map.Entry<Integer, List<Rule>> e : sorted.entrySet()) {
			for (Rule r : e.getValue()) {
				sb.append(catNames.get(e.getKey())).append(" ->");
				String[] fields = r.label() instanceof String[] ? (String[]) r.label() : new String[0];
				for (int i = 0; i < r.size(); i++) {
					String name = catNames.containsKey(r.get(i)) ? catNames.get(r.get(i)) : "#" + r.get(i);
					sb.append(' ').append(r.get(i) > 0 ? "'" + name + "'" : name);
					if (i < fields.length && fields[i] != null) sb.append('(').append(fields[i]).append(')');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
