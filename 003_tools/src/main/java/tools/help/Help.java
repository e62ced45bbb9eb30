package tools.help;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import tools.latex.LatexEvent;
import tools.latex.LatexFile;
import tools.latex.LatexListener;
import tools.latex.LatexRunner;
import tools.latex.LatexSection;
import tools.latex.LatexString;
import tools.latex.LatexStyleBegin;
import tools.latex.LatexStyleEnd;

/**
 * A help text with chapters, shown as a topic tree beside the text (getPanel) or written as a
 * LaTeX document (toLatex).
 * <p>
 * Markup of the help lines: a line <code>!*Part|Chapter*!</code> starts a chapter (the parts
 * of its path are separated by '|'); <code>&lt;*tt*&gt;</code>, <code>&lt;*b*&gt;</code>,
 * <code>&lt;*i*&gt;</code>, <code>&lt;*u*&gt;</code>, <code>&lt;*sub*&gt;</code>,
 * <code>&lt;*sup*&gt;</code>, <code>&lt;*size=N*&gt;</code> and <code>&lt;*color=NAME*&gt;</code>
 * switch a format on, <code>&lt;def&gt;</code> goes back to the default format,
 * <code>&lt;br&gt;</code> (or a '\n' in a line) breaks the line, <code>&lt;img=PATH&gt;</code>
 * shows an image found relative to the resource class. The lines of a paragraph are joined by
 * blanks; an empty line ends the paragraph.
 */
public class Help {

	private static final Pattern HEADING = Pattern.compile("^\\s*!\\*(.*)\\*!\\s*$");
	private static final Pattern TAG = Pattern.compile("<\\*(.*?)\\*>|<def>|<br>|<img=(.*?)>|\n");

	/** A chapter: its path and its pieces of text, each with its format. */
	private static class Chapter {
		String[] path;
		ArrayList<String> texts = new ArrayList<>();
		ArrayList<HelpFormat> formats = new ArrayList<>();
	}

	/** The tree entry of a topic: where its text starts. */
	private static class Topic {
		String name;
		int offset;

		Topic(String name, int offset) {
			this.name = name;
			this.offset = offset;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Text of an image piece (the path follows). */
	private static final String IMG = "\0img:";
	/** Text of a line break piece. */
	private static final String BR = "\n";

	private final String title;
	private final Class<?> resourceAnchor;
	private final boolean numbered;
	private final ArrayList<Chapter> chapters = new ArrayList<>();
	private JSplitPane panel;

	/**
	 * Reads and parses the help text.
	 *
	 * @param title the title of the help.
	 * @param res gives the help text.
	 * @param resourceAnchor images are looked up relative to this class.
	 * @param numbered true to number the chapters.
	 * @throws IOException when the text cannot be read.
	 * @throws ParseException on a wrong markup (the offset is the line number).
	 */
	public Help(String title, HelpResource res, Class<?> resourceAnchor, boolean numbered) throws IOException, ParseException {
		this.title = title;
		this.resourceAnchor = resourceAnchor;
		this.numbered = numbered;
		parse(res.getHelpText());
	}

	private void parse(String[] lines) throws ParseException {
		Chapter ch = new Chapter();
		ch.path = new String[0];
		chapters.add(ch);
		HelpFormat f = new HelpFormat();
		for (int n = 0; n < lines.length; n++) {
			Matcher h = HEADING.matcher(lines[n]);
			if (h.matches()) {
				ch = new Chapter();
				ch.path = h.group(1).split("\\|");
				for (String p : ch.path) {
					if (p.trim().isEmpty()) {
						throw new ParseException("Empty chapter name in line " + (n + 1) + ": " + lines[n], n + 1);
					}
				}
				chapters.add(ch);
				continue;
			}
			if (lines[n].trim().isEmpty()) {
				add(ch, BR + BR, f);
				continue;
			}
			Matcher m = TAG.matcher(lines[n]);
			int last = 0;
			while (m.find()) {
				add(ch, lines[n].substring(last, m.start()), f);
				last = m.end();
				String tag = m.group();
				if (m.group(1) != null) {
					try {
						f = new HelpFormat(f, m.group(1));
					} catch (IllegalArgumentException ex) {
						throw new ParseException(ex.getMessage() + " in line " + (n + 1), n + 1);
					}
				} else if (tag.equals("<def>")) {
					f = new HelpFormat();
				} else if (m.group(2) != null) {
					add(ch, IMG + m.group(2), f);
				} else {
					add(ch, BR, f);
				}
			}
			String rest = lines[n].substring(last);
			if (rest.contains("<*")) {
				throw new ParseException("Unclosed <* in line " + (n + 1) + ": " + lines[n], n + 1);
			}
			// the lines of a paragraph are joined by a blank, unless the line ends with a tag
			add(ch, rest.isEmpty() && last > 0 ? "" : rest + " ", f);
		}
	}

	private static void add(Chapter ch, String text, HelpFormat f) {
		if (!text.isEmpty()) {
			ch.texts.add(text);
			ch.formats.add(f);
		}
	}

	/** The number of leading path parts a and b share: the topics a new chapter does not open again. */
	private static int same(String[] a, String[] b) {
		int n = 0;
		while (n < a.length && n < b.length && a[n].equals(b[n])) {
			n++;
		}
		return n;
	}

	/** The chapter heading as shown: the last part of its path, numbered if wanted. */
	private static String heading(int[] numbers, int depth, String name, boolean numbered) {
		if (!numbered) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= depth; i++) {
			sb.append(numbers[i]).append('.');
		}
		return sb.append(' ').append(name).toString();
	}

	/**
	 * The help as a split pane: the topic tree on the left, the text on the right; choosing a topic
	 * shows its text. Built on the first call.
	 */
	public JSplitPane getPanel() {
		if (panel != null) {
			return panel;
		}
		final JTextPane text = new JTextPane();
		text.setEditable(false);
		StyledDocument doc = text.getStyledDocument();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Topic(title, 0));
		String[] last = new String[0];
		int[] numbers = new int[64];
		ArrayList<DefaultMutableTreeNode> nodes = new ArrayList<>(Arrays.asList(root));
		try {
			for (Chapter ch : chapters) {
				for (int i = same(last, ch.path); i < ch.path.length; i++) {
					// a new topic (part of the path) begins here
					numbers[i]++;
					Arrays.fill(numbers, i + 1, numbers.length, 0);
					String head = heading(numbers, i, ch.path[i], numbered);
					SimpleAttributeSet a = new SimpleAttributeSet();
					StyleConstants.setBold(a, true);
					StyleConstants.setFontSize(a, Math.max(12, 20 - 2 * i));
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Topic(head, doc.getLength()));
					doc.insertString(doc.getLength(), (doc.getLength() > 0 ? "\n" : "") + head + "\n", a);
					while (nodes.size() > i + 1) {
						nodes.remove(nodes.size() - 1);
					}
					nodes.get(i).add(node);
					nodes.add(node);
				}
				last = ch.path;
				for (int i = 0; i < ch.texts.size(); i++) {
					String t = ch.texts.get(i);
					if (t.startsWith(IMG)) {
						URL u = resourceAnchor == null ? null : resourceAnchor.getResource(t.substring(IMG.length()));
						if (u != null) {
							SimpleAttributeSet a = new SimpleAttributeSet();
							StyleConstants.setIcon(a, new ImageIcon(u));
							doc.insertString(doc.getLength(), " ", a);
						}
					} else {
						doc.insertString(doc.getLength(), t, attributes(ch.formats.get(i)));
					}
				}
			}
		} catch (BadLocationException ex) {
			throw new IllegalStateException(ex);
		}
		text.setCaretPosition(0);
		final JTree tree = new JTree(root);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				Object o = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
				try {
					int off = ((Topic) o).offset;
					java.awt.Rectangle r = text.modelToView2D(off).getBounds();
					r.height = text.getVisibleRect().height;
					text.scrollRectToVisible(r);
					text.setCaretPosition(off);
				} catch (BadLocationException | NullPointerException ex) {
					// not laid out yet
				}
			}
		});
		panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(text));
		panel.setDividerLocation(200);
		return panel;
	}

	private static SimpleAttributeSet attributes(HelpFormat f) {
		SimpleAttributeSet a = new SimpleAttributeSet();
		if (f.getTT() == 1) StyleConstants.setFontFamily(a, "Monospaced");
		StyleConstants.setBold(a, f.getBold() == 1);
		StyleConstants.setItalic(a, f.getItalic() == 1);
		StyleConstants.setUnderline(a, f.getUnderline() == 1);
		StyleConstants.setSubscript(a, f.getSubscript() == 1);
		StyleConstants.setSuperscript(a, f.getSuperscript() == 1);
		if (f.getFontSize() > 0) StyleConstants.setFontSize(a, f.getFontSize());
		if (f.getForeground() != null) {
			try {
				Color c;
				try {
					c = (Color) Color.class.getField(f.getForeground()).get(null);
				} catch (ReflectiveOperationException exact) {
					c = (Color) Color.class.getField(f.getForeground().toLowerCase()).get(null);
				}
				StyleConstants.setForeground(a, c);
			} catch (ReflectiveOperationException ex) {
				// unknown colour: default
			}
		}
		return a;
	}

	/** The text with the characters special to LaTeX escaped. */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\textbackslash{}"); break;
			case '~': sb.append("\\textasciitilde{}"); break;
			case '^': sb.append("\\textasciicircum{}"); break;
			case '{': case '}': case '$': case '&': case '#': case '_': case '%': sb.append('\\').append(c); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the help (without images) as a LaTeX document &lt;title&gt;.tex (blanks and other
	 * signs become '_') into the working directory and runs LaTeX on it twice (for the table of contents); the
	 * listener hears the end of the second run, or the first failure.
	 *
	 * @param ll the listener for the result.
	 * @param pdf true to make a pdf (pdflatex), false a dvi (latex).
	 * @throws IOException when the .tex file cannot be written.
	 */
	public void toLatex(final LatexListener ll, boolean pdf) throws IOException {
		LatexFile lf = new LatexFile();
		lf.setTitle(escape(title));
		String[] last = new String[0];
		for (Chapter ch : chapters) {
			for (int i = same(last, ch.path); i < ch.path.length; i++) {
				lf.add(new LatexSection(escape(ch.path[i]), null, Math.min(i, 2), numbered));
			}
			last = ch.path;
			for (int i = 0; i < ch.texts.size(); i++) {
				String t = ch.texts.get(i);
				if (t.startsWith(BR)) {
					lf.add(new LatexString("\\par\n", false));
				} else if (!t.startsWith(IMG)) {
					HelpFormat f = ch.formats.get(i);
					if (!f.isDefault()) lf.add(new LatexStyleBegin(f));
					lf.add(new LatexString(escape(t), false));
					if (!f.isDefault()) lf.add(new LatexStyleEnd());
				}
			}
		}
		final String base = System.getProperty("user.dir") + File.separator + title.replaceAll("[^A-Za-z0-9]", "_");
		Files.write(new File(base + "." + LatexRunner.TEXEXT).toPath(), lf.toString().getBytes(StandardCharsets.UTF_8));
		final String out = base + "." + (pdf ? LatexRunner.PDFEXT : LatexRunner.DVIEXT);
		LatexRunner first = new LatexRunner();
		first.addLatexListener(new LatexListener() {
			@Override
			public void latexFinished(LatexEvent e) {
				LatexRunner second = new LatexRunner();
				second.addLatexListener(ll);
				second.start(e.getLatexFilename(), out, 60, true);
			}

			@Override
			public void latexFailed(LatexEvent e) {
				ll.latexFailed(e);
			}
		});
		first.start(base + "." + LatexRunner.TEXEXT, out, 60, false);
	}
}
