// Stand-in for the outside converter bin/cnttoxml (type sheet .cnt -> XML), which cannot be had.
// Concise runs it from TypeSheetParser.convertTypeSheetToTypeRecord as "cnttoxml <x.cnt> <x-cnr.xml>";
// XmlToCnr turns the XML into the record sheet. It reads the system line, imports, comments, targets,
// definition heads, qualifier entries, usage lines and literal variables; constants it reports as not
// supported (on stderr, exit 2), after which Concise reads the .cnt itself.
package cnrconvert;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a type sheet as XML: a typeSheet element (name, language, authority) holding comment,
 * import, target, litVar (labels, name; the definition as text) and def elements (a def holds spec
 * and usage elements (labels; the notation as text), a spec equation or name elements).
 * As in TypeSheetParser, every comment line belongs to the system.
 */
public class CntToXml {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: cnttoxml <type sheet .cnt> <output .xml>");
			System.exit(1);
		}
		try {
			Document doc = convert(Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(new File(args[1])));
		} catch (Exception ex) {
			System.err.println("cnttoxml: " + args[0] + ": " + ex.getMessage());
			System.exit(2);
		}
	}

	static Document convert(List<String> lines) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("typeSheet");
		doc.appendChild(root);
		int i = 0;
		// comments before the system line, then the system line(s) up to an empty or '!' line
		while (i < lines.size() && (lines.get(i).trim().isEmpty() || lines.get(i).trim().startsWith("!"))) {
			add(root, "comment", lines.get(i++).trim());
		}
		StringBuilder sys = new StringBuilder();
		while (i < lines.size() && !lines.get(i).trim().isEmpty() && !lines.get(i).trim().startsWith("!")) {
			sys.append(lines.get(i++).replaceAll("\\s", ""));
		}
		int ind = sys.indexOf("::");
		if (ind <= 0) {
			throw new Exception("invalid type system specification: " + sys);
		}
		String[] head = sys.substring(0, ind).split("[(),]");
		root.setAttribute("name", head[0]);
		root.setAttribute("language", head.length > 1 ? head[1] : "English");
		root.setAttribute("authority", head.length > 2 ? head[2] : head[0]);
		for (String imp : sys.substring(ind + 2).replace("+", "").split(",")) {
			if (!imp.isEmpty()) {
				Element e = add(root, "import", null);
				String[] p = imp.split("->");
				int dot = p[0].indexOf('.');
				e.setAttribute("system", dot < 0 ? p[0] : p[0].substring(0, dot));
				if (dot >= 0) {
					e.setAttribute("category", p[0].substring(dot + 1));
				}
				if (p.length > 1) {
					e.setAttribute("newName", p[1]);
				}
			}
		}
		List<Element> defs = new ArrayList<>();
		Element spec = null;
		boolean inTargets = false;
		for (; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			while (line.endsWith("&&") && i + 1 < lines.size()) {
				line = line.substring(0, line.length() - 2) + lines.get(++i).trim();
			}
			// '!' starts a comment, except in a function call "#!"
			int c = line.replace("#!", "##").indexOf('!');
			String main = (c < 0 ? line : line.substring(0, c)).trim();
			if (main.isEmpty()) {
				inTargets = false;
				if (!line.isEmpty()) {
					add(root, "comment", line);
				}
			} else if (inTargets || main.toLowerCase().startsWith(":target>")) {
				inTargets = true;
				String t = main.toLowerCase().startsWith(":target>") ? main.substring(8).trim() : main;
				int eq = t.indexOf('=');
				if (eq < 0) {
					throw new Exception("invalid target: " + t);
				}
				Element e = add(root, "target", null);
				for (String f : t.substring(0, eq).trim().split("\\.")) {
					add(e, "field", f);
				}
				for (String l : t.substring(eq + 1).trim().split("\\s+")) {
					add(e, "label", l.replace("#", ""));
				}
				if (c >= 0) {
					e.setAttribute("comment", line.substring(c + 1).trim());
				}
			} else if (main.startsWith(":")) {
				throw new Exception("line " + (i + 1) + ": constants are not supported by this stand-in: " + main);
			} else if (main.matches("(#.*)>>\\s*##(\\w*)=(.*)")) {
				ind = main.indexOf(">>");
				Element e = add(root, "litVar", main.substring(main.indexOf('=', ind) + 1).trim());
				e.setAttribute("labels", main.substring(0, ind).replaceAll("[#\\s]", ""));
				e.setAttribute("name", main.substring(main.indexOf("##", ind) + 2, main.indexOf('=', ind)).trim());
			} else if (main.startsWith("#") && main.contains(">")) {
				if (defs.isEmpty()) {
					throw new Exception("line " + (i + 1) + ": usage outside of a definition: " + main);
				}
				ind = main.indexOf('>');
				for (Element d : defs) {
					add(d, "usage", main.substring(ind + 1).trim()).setAttribute("labels", main.substring(0, ind).replaceAll("[#\\s]", ""));
				}
			} else if (main.contains(":") && !main.contains("#")) {
				ind = main.indexOf(':');
				String[] ext = main.substring(ind + 1).replaceAll("\\s", "").split("\\+");
				if (ext.length > 1) {
					throw new Exception("line " + (i + 1) + ": more than one extended definition is not supported by this stand-in");
				}
				defs.clear();
				for (String n : main.substring(0, ind).split(",")) {
					Element d = add(root, "def", null);
					d.setAttribute("name", n.trim());
					// a name counts as extended only when it ends with '+' (as TypeSheetParser reads it)
					if (main.endsWith("+")) {
						d.setAttribute("extends", ext[0]);
					}
					defs.add(d);
				}
				spec = null;
			} else if (defs.isEmpty()) {
				throw new Exception("line " + (i + 1) + ": entry outside of a definition: " + main);
			} else {
				String data = main;
				int gt = main.indexOf('>');
				if (gt >= 0) {
					spec = doc.createElement("spec");
					String q = main.substring(0, gt).trim();
					spec.setAttribute("qualifier", Character.toUpperCase(q.charAt(0)) + q.substring(1));
					for (Element d : defs) {
						d.appendChild(d == defs.get(0) ? spec : doc.createElement("spec"));
					}
					data = main.substring(gt + 1);
				} else if (spec == null) {
					throw new Exception("line " + (i + 1) + ": missing qualifier: " + main);
				}
				for (Element d : defs) {
					Element s = (Element) d.getLastChild();
					s.setAttribute("qualifier", spec.getAttribute("qualifier"));
					for (String item : data.split(",")) {
						item = item.replaceAll("\\s", "").replaceFirst("^#[^:]*:", "");
						if (!item.isEmpty()) {
							int eq = item.indexOf('=');
							Element e = add(s, eq < 0 ? "name" : "equation", null);
							e.setAttribute("field", eq < 0 ? item : item.substring(0, eq));
							if (eq >= 0) {
								e.setAttribute("category", item.substring(eq + 1));
							}
						}
					}
				}
			}
		}
		return doc;
	}

	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}
}
