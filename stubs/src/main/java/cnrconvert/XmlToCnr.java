// Stand-in for the outside converter bin/xmltocnr (XML of a type sheet -> record sheet .cnr), which
// cannot be had. Concise runs it from TypeSheetParser.convertTypeSheetToTypeRecord as
// "xmltocnr <x-cnr.xml> <x.cnr> <target> <type system> <authority>" and reads the result with
// TypeSystemRecordParser; the XML is the one CntToXml writes.
package cnrconvert;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the record sheet "target.Name=Name_TypeSheet::English, typeSystem, authority" whose root
 * Name_TypeSheet(TypeSheet) holds Header, Targets and entries (LitDef and CatDef), the lists being
 * chains of link nodes joined by "next" fields.
 */
public class XmlToCnr {

	public static void main(String[] args) {
		if (args.length != 5) {
			System.err.println("Usage: xmltocnr <input .xml> <output .cnr> <target> <type system> <authority>");
			System.exit(1);
		}
		try {
			Element ts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
			String name = ts.getAttribute("name");
			// the root gets a name of its own (the system name may already name another object) and a field
			// of its own under the target: sheets sharing one target field replace each other
			String root = name + "_TypeSheet";
			StringBuilder sb = new StringBuilder("! Record sheet of the type sheet '" + name + "' (written by the xmltocnr stand-in)\n");
			sb.append(args[2]).append('.').append(name).append('=').append(root).append("::English, ").append(args[3]).append(", ").append(args[4]).append('\n');
			sb.append(root).append("(TypeSheet)>\n\tHeader(Header)>").append(str("TypeSystem", name))
					.append(str("language", ts.getAttribute("language"))).append(str("authority", ts.getAttribute("authority")));
			List<String> items = new ArrayList<>();
			for (Element e : children(ts, "import")) {
				items.add(str("TypeSystem", e.getAttribute("system")) + str("Category", e.getAttribute("category"))
						+ str("newName", e.getAttribute("newName")));
			}
			sb.append(chain("imports", "ImportLink", items)).append(comments(ts, "comment", "comments")).append("<\n");
			items.clear();
			for (Element e : children(ts, "target")) {
				List<String> fields = new ArrayList<>(), labels = new ArrayList<>();
				children(e, "field").forEach(f -> fields.add(str("field", f.getTextContent())));
				children(e, "label").forEach(l -> labels.add(str("name", l.getTextContent())));
				String c = e.getAttribute("comment");
				items.add("Target(Target)>" + chain("sequence", "FieldLink", fields) + chain("vars", "VarLink", labels)
						+ (c.isEmpty() ? "" : "comment(Comment)>" + str("text", c) + "<") + "<");
			}
			sb.append("\tTargets(Targets)>targets(TargetLink)>").append(chain("", "TargetLink", items)).append("<<\n");
			items.clear();
			for (Element d : children(ts, null)) {
				if (d.getNodeName().equals("litVar")) {
					List<String> prods = new ArrayList<>();
					for (String label : d.getAttribute("labels").split(",")) {
						prods.add("production(LitProduction)>" + str("field", d.getAttribute("name")) + str("target", label)
								+ alternatives(d.getTextContent().split("&\\|")) + "<");
					}
					items.add("\n\t\tLitDef(LitDef)>" + chain("productions", "LitLink", prods) + "<");
					continue;
				} else if (!d.getNodeName().equals("def")) {
					continue;
				}
				// the usages of a def, by label in order of appearance
				Map<String, List<String>> usages = new LinkedHashMap<>();
				for (Element u : children(d, "usage")) {
					for (String label : u.getAttribute("labels").split(",")) {
						usages.computeIfAbsent(label, k -> new ArrayList<>()).add(u.getTextContent());
					}
				}
				List<String> prods = new ArrayList<>();
				for (Map.Entry<String, List<String>> u : usages.entrySet()) {
					prods.add("production(Production)>" + str("target", u.getKey()) + alternatives(u.getValue().toArray(new String[0])) + "<");
				}
				List<String> specs = new ArrayList<>();
				for (Element s : children(d, "spec")) {
					List<String> eqs = new ArrayList<>(), names = new ArrayList<>();
					children(s, "equation").forEach(q -> eqs.add(str("field", q.getAttribute("field")) + str("Category", q.getAttribute("category"))));
					children(s, "name").forEach(n -> names.add(str("field", n.getAttribute("field"))));
					specs.add("Spec(" + s.getAttribute("qualifier") + "Spec)>" + chain("equations", "EqLink", eqs)
							+ chain("names", "NameLink", names) + "<");
				}
				items.add("\n\t\tCatDef(CatDef)>" + str("Category", d.getAttribute("name")) + str("extends", d.getAttribute("extends"))
						+ chain("specifications", "SpecLink", specs) + chain("productions", "CatLink", prods) + "<");
			}
			sb.append("\tentries(EntryLink)>").append(chain("", "EntryLink", items)).append("<\n");
			sb.append("<\n");
			Files.write(new File(args[1]).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			System.err.println("xmltocnr: " + args[0] + ": " + ex.getMessage());
			System.exit(2);
		}
	}

	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/** The field production: a chain of alternatives, each a chain of elements. */
	private static String alternatives(String[] alts) throws Exception {
		List<String> items = new ArrayList<>();
		for (String a : alts) {
			int[] pos = {0};
			items.add("Alternative(ElementLink)>" + chain("", "ElementLink", elements(a.trim(), pos)) + "<");
		}
		return " production(AlternativeLink)>" + chain("", "AlternativeLink", items) + "<";
	}

	/**
	 * The elements of a usage notation from pos[0] on (as UsageTokenArray.parse reads it), up to its
	 * end or to the "&," or "&)" closing a function argument.
	 */
	private static List<String> elements(String u, int[] pos) throws Exception {
		List<String> items = new ArrayList<>();
		boolean lastLiteral = false;
		while (pos[0] < u.length()) {
			char c = u.charAt(pos[0]++);
			char d = pos[0] < u.length() ? u.charAt(pos[0]) : ' ';
			String e = null;
			String lit = null;
			if (Character.isWhitespace(c)) {
				continue;
			} else if (Character.isLetterOrDigit(c)) {
				lit = c + word(u, pos);
			} else if (c == '#' && Character.isDigit(d)) {
				pos[0]++;
				lit = "#".repeat(d - '0');
			} else if (c == '#') {
				pos[0]++;
				if (d == '!') {
					String name = word(u, pos);
					List<String> args = new ArrayList<>();
					if (u.startsWith("&(", pos[0])) {
						pos[0] += 2;
						while (pos[0] < u.length() && u.charAt(pos[0] - 1) != ')') {
							args.add("FunArg(ElementLink)>" + chain("", "ElementLink", elements(u, pos)) + "<");
						}
					}
					e = "Function(Function)>" + str("name", name) + chain("args", "FunArgLink", args) + "<";
				} else if (d == '#') {
					e = "LitVar(LitVar)>" + str("name", word(u, pos)) + "<";
				} else {
					String type = d == '>' ? "CatVarName" : d == '=' ? "CatVarId" : "CatVarRec";
					if (type.equals("CatVarRec")) {
						pos[0]--;
					}
					String name = u.startsWith("&this", pos[0]) ? "&this" : word(u, pos);
					pos[0] += name.equals("&this") ? 5 : 0;
					e = "CatVar(" + type + ")>" + str("name", name.equals("&this") ? "" : name) + "<";
				}
			} else if (c == '&') {
				pos[0]++;
				if (d == ',' || d == ')') {
					return items;
				} else if (Character.isDigit(d)) {
					lit = "&".repeat(d - '0');
				} else if (d == 'n' || d == 'b' || d == 'c') {
					lit = d == 'n' ? "\n" : d == 'b' ? " " : "\b";
				} else if (d == '=' && u.startsWith("&(", pos[0])) {
					int end = u.indexOf("&)", pos[0]);
					e = "LitId(LitId)>pattern(ElementLink)>element(Element)>" + str("literal", u.substring(pos[0] + 2, end)) + "<<<";
					pos[0] = end + 2;
				} else {
					throw new Exception("the usage code '&" + d + "' is not supported by this stand-in: " + u);
				}
			} else {
				lit = "" + c;
			}
			if (lit != null) {
				// a blank keeps two literals apart, as they are separate tokens
				if (lastLiteral) {
					items.add("element(Element)>Blanks(Blanks)><<");
				}
				e = str("literal", lit).substring(1);
			}
			lastLiteral = lit != null;
			items.add("element(Element)>" + e + "<");
		}
		return items;
	}

	private static String word(String u, int[] pos) {
		int b = pos[0];
		while (pos[0] < u.length() && Character.isLetterOrDigit(u.charAt(pos[0]))) {
			pos[0]++;
		}
		return u.substring(b, pos[0]);
	}

	/** A String field, verbatim in [EXT] brackets; nothing for an empty value. */
	private static String str(String field, String value) {
		return value.isEmpty() ? "" : " " + field + "(String)>[EXT]" + value + "[/EXT]<";
	}

	private static String comments(Element e, String name, String field) {
		List<String> items = new ArrayList<>();
		children(e, name).forEach(c -> items.add("Comment(Comment)>" + str("text", c.getTextContent()) + "<"));
		return chain(field, "CommentLink", items);
	}

	/**
	 * The items as a chain of link nodes: field(type)> item1 next(type)> item2 ... <<. With an empty
	 * field the caller has opened the first link; nothing for no items.
	 */
	private static String chain(String field, String type, List<String> items) {
		if (items.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(field.isEmpty() ? "" : " " + field + "(" + type + ")>");
		for (int i = 0; i < items.size(); i++) {
			sb.append(i > 0 ? " next(" + type + ")>" : "").append(items.get(i));
		}
		for (int i = field.isEmpty() ? 1 : 0; i < items.size(); i++) {
			sb.append('<');
		}
		return sb.toString();
	}
}
