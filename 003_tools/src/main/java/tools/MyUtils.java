package tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

import tools.console.Console;
import tools.math.interval.IntegerInterval;
import tools.math.interval.IntegerIntervalSet;
import tools.shell.ShellCommand;
import tools.shell.ShellCommandResult;

/**
 * Static helpers for strings, files, dialogs, drawing, time and class discovery.
 */
public class MyUtils {

	/**
	 * Marker codes understood by plotMarker: circle, square, diamond, triangle up, triangle
	 * down, plus, cross.
	 */
	public static final int[] MARKER_SHAPES = {0, 1, 2, 3, 4, 5, 6};

	/** Time of the last click seen by isDoubleClick. */
	private static long lastClick = Long.MIN_VALUE / 2;

	private MyUtils() {
	}

	// ---------------------------------------------------------------- strings / parsing

	/**
	 * Strips every character of chars from the ends of s.
	 *
	 * @param mode 0 = leading only, 1 = trailing only, 2 = both ends
	 */
	public static String removeChars(String s, int mode, String chars) {
		return mode == 0 ? StringUtils.stripStart(s, chars) : mode == 1 ? StringUtils.stripEnd(s, chars)
				: StringUtils.strip(s, chars);
	}

	/** Removes all white space from s. */
	public static String removeSpaces(String s) {
		return s.replaceAll("\\s", "");
	}

	/**
	 * Wraps text to lines of at most width columns (prefix included) where possible, breaking
	 * after one of breakChars; every line starts with prefix.
	 */
	public static String wrapText(String text, int width, String breakChars, String prefix) {
		StringBuilder sb = new StringBuilder();
		int max = Math.max(1, width - prefix.length());
		for (String para : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			int start = 0;
			while (start < para.length()) {
				int end = start;
				while (end < para.length() && breakChars.indexOf(para.charAt(end)) < 0) {
					end++;
				}
				String word = para.substring(start, Math.min(end + 1, para.length()));
				start += word.length();
				if (line.length() > 0 && line.length() + word.length() > max) {
					sb.append(prefix).append(removeChars(line.toString(), 1, " ")).append("\n");
					line.setLength(0);
					word = removeChars(word, 0, " ");
				}
				line.append(word);
			}
			sb.append(prefix).append(line).append("\n");
		}
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Splits s at sep, except inside open...close quotes; quotes are removed and a pair of quotes
	 * gives an (empty) argument of its own.
	 *
	 * @throws ParseException if a quote is not closed
	 */
	public static String[] argumentParser(String s, String sep, String open, String close) throws ParseException {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false, any = false;
		int i = 0;
		while (i < s.length()) {
			if (quoted) {
				if (s.startsWith(close, i)) {
					quoted = false;
					i += close.length();
				} else {
					cur.append(s.charAt(i++));
				}
			} else if (s.startsWith(open, i)) {
				quoted = any = true;
				i += open.length();
			} else if (s.startsWith(sep, i)) {
				if (any) {
					args.add(cur.toString());
				}
				cur.setLength(0);
				any = false;
				i += sep.length();
			} else {
				cur.append(s.charAt(i++));
				any = true;
			}
		}
		if (quoted) {
			throw new ParseException("Missing " + close + " in: " + s, s.length());
		}
		if (any) {
			args.add(cur.toString());
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Index ranges [open position, close position] of the outermost open...close groups of s.
	 *
	 * @throws ParseException on an unpaired delimiter
	 */
	public static IntegerIntervalSet findRanges(String s, String open, String close) throws ParseException {
		IntegerIntervalSet set = new IntegerIntervalSet();
		int depth = 0, begin = -1;
		for (int i = 0; i < s.length(); i++) {
			if (depth > 0 && s.startsWith(close, i)) {
				depth--;
				i += close.length() - 1;
				if (depth == 0) {
					set.add(new IntegerInterval(begin, i));
				}
			} else if (s.startsWith(open, i)) {
				if (depth++ == 0) {
					begin = i;
				}
				i += open.length() - 1;
			} else if (s.startsWith(close, i)) {
				throw new ParseException("Unpaired " + close + " in: " + s, i);
			}
		}
		if (depth > 0) {
			throw new ParseException("Unpaired " + open + " in: " + s, begin);
		}
		return set;
	}

	/** Wildcard match of the whole string s against pattern, '*' = any sequence, '?' = one char. */
	public static boolean stringCompare(String pattern, String s) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote("" + c));
		}
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
	}

	/**
	 * Parses NAME(assign)value entries into a map; values of a repeated name are joined with
	 * delim.
	 *
	 * @throws ParseException for an entry without assign or without a name
	 */
	public static TreeMap<String, String> toMap(String[] entries, String assign, String delim) throws ParseException {
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (String en : entries) {
			int ind = en.indexOf(assign);
			if (ind < 1) {
				throw new ParseException("Malformed entry: " + en, Math.max(ind, 0));
			}
			String k = en.substring(0, ind), v = en.substring(ind + assign.length());
			m.put(k, m.containsKey(k) ? m.get(k) + delim + v : v);
		}
		return m;
	}

	/**
	 * Merges source into target in place: a key present in both gets the source value, delim
	 * and the old value (so the source value comes first).
	 *
	 * @return target
	 */
	public static Map addMap(Map target, Map source, String delim) {
		for (Object k : source.keySet()) {
			Object v = source.get(k), old = target.get(k);
			target.put(k, old == null || old.equals(v) ? v : v + delim + old);
		}
		return target;
	}

	/** Index of the first element equal to value at or after start, -1 if none. */
	public static <T> int findNextIndexOf(List<T> list, T value, int start) {
		for (int i = Math.max(start, 0); i < list.size(); i++) {
			if (value == null ? list.get(i) == null : value.equals(list.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Column (x) and line (y), both from 0, of offset pos in a multi-line text. */
	public static Point findRealtiveTextPosition(String text, int pos) {
		pos = Math.min(pos, text.length());
		int lineStart = text.lastIndexOf('\n', pos - 1) + 1;
		int line = 0;
		for (int i = 0; i < lineStart; i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return new Point(pos - lineStart, line);
	}

	/**
	 * Folds the hex digits of s (other characters are ignored) into 12 hex digits by xor, so that
	 * equal inputs give equal results; "" when s has no hex digit.
	 */
	public static String transHex(String s) {
		int[] nib = new int[12];
		int n = 0;
		for (char c : s.toCharArray()) {
			int d = Character.digit(c, 16);
			if (d >= 0) {
				nib[n % 12] ^= (d + n / 12) & 15;
				n++;
			}
		}
		if (n == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int d : nib) {
			sb.append(Character.forDigit(d, 16));
		}
		return sb.toString().toUpperCase();
	}

	// ---------------------------------------------------------------- files and paths

	public static char getFileSep() {
		return File.separatorChar;
	}

	/** The working directory, without trailing separator. */
	public static String getWorkingDir() {
		return System.getProperty("user.dir");
	}

	/** Absolute directory of f, with trailing separator. */
	public static String getPath(File f) {
		String p = f.getAbsoluteFile().getParent();
		return p == null ? "" : p.endsWith(File.separator) ? p : p + File.separator;
	}

	/** File name without extension. */
	public static String getName(File f) {
		String n = f.getName(), ext = getExtension(f);
		return ext.isEmpty() ? n : n.substring(0, n.length() - ext.length() - 1);
	}

	/** File name with extension. */
	public static String getNameExt(File f) {
		return f.getName();
	}

	/**
	 * Extension without dot, "" if none; a compression suffix (gz, bz2) keeps the extension before
	 * it, e.g. "cnr.bz2".
	 */
	public static String getExtension(File f) {
		String n = f.getName();
		int i = n.lastIndexOf('.');
		if (i <= 0) {
			return "";
		}
		String ext = n.substring(i + 1);
		int j = n.lastIndexOf('.', i - 1);
		if (j > 0 && (ext.equalsIgnoreCase("gz") || ext.equalsIgnoreCase("bz2"))) {
			ext = n.substring(j + 1);
		}
		return ext;
	}

	/** Lines of a file, decompressed when its name ends with .gz or .bz2. */
	public static String[] readFile(File f) throws IOException {
		return readFile(f.getPath(), null);
	}

	public static String[] readFile(String path) throws IOException {
		return readFile(path, null);
	}

	/** Lines of a file in the given charset (null = default), decompressing .gz and .bz2. */
	public static String[] readFile(String path, String encoding) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			String p = path.toLowerCase();
			if (p.endsWith(".gz")) {
				in = new GZIPInputStream(in);
			} else if (p.endsWith(".bz2")) {
				in = new BZip2CompressorInputStream(in);
			}
		} catch (IOException ex) {
			in.close();
			throw ex;
		}
		return readFile(in, encoding);
	}

	public static String[] readFile(InputStream in) throws IOException {
		return readFile(in, null);
	}

	/**
	 * Reads all lines of a stream and closes it.
	 *
	 * @throws IOException also when in is null (a missing resource)
	 */
	public static String[] readFile(InputStream in, String encoding) throws IOException {
		if (in == null) {
			throw new IOException("No input stream (missing resource?)");
		}
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(encoding == null ? new InputStreamReader(in)
				: new InputStreamReader(in, encoding));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			br.close();
		}
		return lines.toArray(new String[lines.size()]);
	}

	public static void writeFile(String path, String text) throws IOException {
		writeFile(path, text, false, null);
	}

	public static void writeFile(String path, String text, boolean append) throws IOException {
		writeFile(path, text, append, null);
	}

	/** Writes (or appends) text to a file in the given charset (null = default). */
	public static void writeFile(String path, String text, boolean append, String encoding) throws IOException {
		FileOutputStream out = new FileOutputStream(path, append);
		Writer w = encoding == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, encoding);
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}

	/** Writes (or appends) the lines, each ended by a line separator. */
	public static void writeFile(String path, String[] lines, boolean append) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String l : lines) {
			sb.append(l).append(System.lineSeparator());
		}
		writeFile(path, sb.toString(), append);
	}

	/** Files of dir with one of the extensions (all for null), and the sub-directories. */
	public static File[] listFiles(String dir, String[] exts) {
		return listFiles(dir, exts, false, true);
	}

	/**
	 * Files of dir with one of the extensions (all for null; "" = none), searched in
	 * sub-directories too when recursive, with the directories when withDirs; none when dir
	 * cannot be listed.
	 */
	public static File[] listFiles(String dir, String[] exts, boolean recursive, boolean withDirs) {
		File[] all = new File(dir).listFiles();
		if (all == null) {
			return new File[0];
		}
		Arrays.sort(all);
		ArrayList<File> res = new ArrayList<File>();
		for (File f : all) {
			if (f.isDirectory()) {
				if (withDirs) {
					res.add(f);
				}
				if (recursive) {
					res.addAll(Arrays.asList(listFiles(f.getPath(), exts, true, withDirs)));
				}
			} else if (hasExtension(f, exts)) {
				res.add(f);
			}
		}
		return res.toArray(new File[res.size()]);
	}

	private static boolean hasExtension(File f, String[] exts) {
		if (exts == null) {
			return true;
		}
		String n = f.getName().toLowerCase();
		for (String e : exts) {
			if (e.isEmpty() ? getExtension(f).isEmpty() : n.endsWith("." + e.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the files of srcDir with one of the extensions into dstDir.
	 *
	 * @param recursive also copy from sub-directories (into the same sub-directories)
	 * @param overwrite replace existing files; otherwise an existing target is an IOException
	 * @return the copied source files
	 */
	public static File[] copyFiles(String srcDir, String dstDir, String[] exts, boolean recursive, boolean overwrite)
			throws IOException {
		File[] files = listFiles(srcDir, exts, recursive, false);
		String src = new File(srcDir).getPath();
		for (File f : files) {
			File t = new File(dstDir, f.getPath().substring(src.length()));
			t.getParentFile().mkdirs();
			if (overwrite) {
				Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.copy(f.toPath(), t.toPath());
			}
		}
		return files;
	}

	/** Zips the files of dir with one of the extensions into the archive zipPath. */
	public static void compressFiles(String dir, String[] exts, String zipPath) throws IOException {
		File[] files = listFiles(dir, exts, false, false);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			for (File f : files) {
				zos.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), zos);
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}

	/** Icon from an image stream (closed afterwards). */
	public static ImageIcon loadIcon(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("No input stream (missing resource?)");
		}
		try {
			java.awt.image.BufferedImage img = ImageIO.read(in);
			if (img == null) {
				throw new IOException("Unknown image format");
			}
			return new ImageIcon(img);
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- dialogs / swing

	/** Option dialog; returns the index of the chosen option, -1 when closed. */
	public static int choose(Component parent, String title, Object message, String[] options, Object initial) {
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, initial);
	}

	/** Yes/No dialog; true on Yes. */
	public static boolean confirm(Component parent, String title, Object message) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION)
				== JOptionPane.YES_OPTION;
	}

	/**
	 * Dialog with the given options; true when the first option is chosen.
	 *
	 * @param resizable the dialog can be resized (e.g. for an editor panel as message)
	 */
	public static boolean confirm(Component parent, String title, Object message, String[] options, boolean resizable) {
		JOptionPane op = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				options, options[0]);
		JDialog d = op.createDialog(parent, title);
		d.setResizable(resizable);
		d.setVisible(true);
		d.dispose();
		return options[0].equals(op.getValue());
	}

	public static void errorDialog(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * File chooser starting at a directory or file, filtered by the extensions (compound ones
	 * like "cnr.gz" and "" for none included); null on cancel.
	 */
	public static File chooseFile(Component parent, String start, String[] exts, String description, String approve) {
		return chooseFile(parent, start, exts, description, false, true, null, approve, false);
	}

	/**
	 * File chooser; null on cancel.
	 *
	 * @param dirsOnly only directories can be chosen
	 * @param acceptAll the "all files" filter is offered too
	 * @param title dialog title (null = default)
	 * @param addExtension a name without one of the extensions gets the first one appended
	 */
	public static File chooseFile(Component parent, String start, final String[] exts, final String description,
			boolean dirsOnly, boolean acceptAll, String title, String approve, boolean addExtension) {
		JFileChooser fc = new JFileChooser();
		if (start != null) {
			File s = new File(start);
			if (s.isDirectory()) {
				fc.setCurrentDirectory(s);
			} else {
				fc.setSelectedFile(s.getAbsoluteFile());
			}
		}
		if (dirsOnly) {
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if (exts != null && exts.length > 0) {
			fc.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					return f.isDirectory() || hasExtension(f, exts);
				}

				public String getDescription() {
					return description;
				}
			});
		}
		fc.setAcceptAllFileFilterUsed(acceptAll);
		if (title != null) {
			fc.setDialogTitle(title);
		}
		if (fc.showDialog(parent, approve) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = fc.getSelectedFile();
		if (addExtension && exts != null && exts.length > 0 && !hasExtension(f, exts)) {
			f = new File(f.getPath() + "." + exts[0]);
		}
		return f;
	}

	public static void centerOnScreen(Component c) {
		Dimension s = getScreenSize(), d = c.getSize();
		c.setLocation(Math.max(0, (s.width - d.width) / 2), Math.max(0, (s.height - d.height) / 2));
	}

	public static void centerOnComponent(Component c, Component parent) {
		Point p = parent.getLocationOnScreen();
		c.setLocation(p.x + (parent.getWidth() - c.getWidth()) / 2, p.y + (parent.getHeight() - c.getHeight()) / 2);
	}

	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/** Adds comp to c at grid cell (x, y) spanning w x h cells. */
	public static void addComp(Container c, Component comp, GridBagConstraints gbc, int x, int y, int w, int h) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		c.add(comp, gbc);
	}

	/** Lays out rows of components (rows may differ in length) as a grid with aligned columns. */
	public static void addComps(GroupLayout layout, JComponent[][] rows) {
		int cols = 0;
		for (JComponent[] r : rows) {
			cols = Math.max(cols, r.length);
		}
		GroupLayout.SequentialGroup hg = layout.createSequentialGroup();
		for (int c = 0; c < cols; c++) {
			GroupLayout.ParallelGroup pg = layout.createParallelGroup();
			for (JComponent[] r : rows) {
				if (c < r.length) {
					pg.addComponent(r[c]);
				}
			}
			hg.addGroup(pg);
		}
		GroupLayout.SequentialGroup vg = layout.createSequentialGroup();
		for (JComponent[] r : rows) {
			GroupLayout.ParallelGroup pg = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			for (JComponent comp : r) {
				pg.addComponent(comp);
			}
			vg.addGroup(pg);
		}
		layout.setHorizontalGroup(hg);
		layout.setVerticalGroup(vg);
	}

	/**
	 * Sets each column's preferred width to its widest header or cell plus margin.
	 *
	 * @param maxWidth upper limit of a column width, -1 = none
	 */
	public static void setAutoResizeColWidth(JTable table, int maxWidth, int margin) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn col = table.getColumnModel().getColumn(c);
			TableCellRenderer hr = col.getHeaderRenderer() != null ? col.getHeaderRenderer()
					: table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
			int w = hr == null ? 0 : hr.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, c)
					.getPreferredSize().width;
			for (int r = 0; r < table.getRowCount(); r++) {
				w = Math.max(w, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
			}
			w += 2 * margin;
			col.setPreferredWidth(maxWidth < 0 ? w : Math.min(w, maxWidth));
		}
	}

	/** Text of the system clipboard, null if there is none. */
	public static String getClipboard() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setClipboard(String s) {
		StringSelection sel = new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
	}

	/** Navigation and editing keys, and keys typed with Ctrl/Alt/Meta, which must pass a filter. */
	public static boolean isControlInput(KeyEvent e) {
		char c = e.getKeyChar();
		return e.isActionKey() || e.isControlDown() || e.isAltDown() || e.isMetaDown()
				|| c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE || c == KeyEvent.VK_TAB
				|| c == KeyEvent.VK_ENTER || c == KeyEvent.VK_ESCAPE
				|| (c == KeyEvent.CHAR_UNDEFINED && e.getID() != KeyEvent.KEY_TYPED);
	}

	/** Digits and sign. */
	public static boolean isIntegerInput(KeyEvent e) {
		char c = e.getKeyChar();
		return Character.isDigit(c) || c == '-' || c == '+';
	}

	/** The int in s, or old when s is not a whole int (a lone sign, or too many digits). */
	public static int parseInt(String s, int old) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			return old;
		}
	}

	/** Digits, sign, decimal point and exponent. */
	public static boolean isDoubleInput(KeyEvent e) {
		char c = e.getKeyChar();
		return isIntegerInput(e) || c == '.' || c == 'e' || c == 'E';
	}

	/** True when this click follows the previous one within delay ms (a pair is used up). */
	public static synchronized boolean isDoubleClick(MouseEvent e, int delay) {
		long t = e.getWhen();
		boolean dbl = t - lastClick <= delay;
		lastClick = dbl ? Long.MIN_VALUE / 2 : t;
		return dbl;
	}

	// ---------------------------------------------------------------- graphics

	/** Line from from to to with an arrow head of the given length and width at to. */
	public static void drawArrowLine(Graphics2D g, Point from, Point to, int len, int wid, Color c) {
		drawArrowLine(g, from, to, len, wid, c, null, null, null, null, 0);
	}

	/**
	 * Arrow line as above, with label written along the line (moved by offset pixels across it)
	 * in labelColor, on a box filled with fill and framed with outline (null = none).
	 */
	public static void drawArrowLine(Graphics2D g, Point from, Point to, int len, int wid, Color c, String label,
			Color labelColor, Color fill, Color outline, int offset) {
		Color old = g.getColor();
		g.setColor(c);
		g.drawLine(from.x, from.y, to.x, to.y);
		double a = Math.atan2(to.y - from.y, to.x - from.x);
		double bx = to.x - len * Math.cos(a), by = to.y - len * Math.sin(a);
		double nx = -Math.sin(a) * wid / 2.0, ny = Math.cos(a) * wid / 2.0;
		Polygon head = new Polygon();
		head.addPoint(to.x, to.y);
		head.addPoint((int) Math.round(bx + nx), (int) Math.round(by + ny));
		head.addPoint((int) Math.round(bx - nx), (int) Math.round(by - ny));
		g.fillPolygon(head);
		g.setColor(old);
		if (label != null) {
			drawSlopingText(g, from, to, label, false, labelColor == null ? c : labelColor, fill, outline, offset);
		}
	}

	/**
	 * Text along the line from from to to, centred on it and moved by offset pixels across it,
	 * on a box filled with fill and framed with outline (null = none).
	 *
	 * @param fit the font is scaled so the text spans the line
	 */
	public static void drawSlopingText(Graphics2D g, Point from, Point to, String text, boolean fit, Color c,
			Color fill, Color outline, int offset) {
		double dx = to.x - from.x, dy = to.y - from.y, l = Math.hypot(dx, dy);
		Font font = g.getFont();
		FontRenderContext frc = g.getFontRenderContext();
		Rectangle2D sb = font.getStringBounds(text, frc);
		if (fit && sb.getWidth() > 0) {
			font = font.deriveFont((float) (font.getSize2D() * l * 0.9 / sb.getWidth()));
			sb = font.getStringBounds(text, frc);
		}
		// text if turned upside down when going right to left
		double a = Math.atan2(dy, dx);
		if (dx < 0) {
			a += Math.PI;
		}
		AffineTransform at = AffineTransform.getTranslateInstance(from.x + dx / 2, from.y + dy / 2);
		at.rotate(a);
		at.translate(-sb.getWidth() / 2, offset + sb.getHeight() / 2 - font.getLineMetrics(text, frc).getDescent());
		Shape box = at.createTransformedShape(sb);
		Color old = g.getColor();
		if (fill != null) {
			g.setColor(fill);
			g.fill(box);
		}
		if (outline != null) {
			g.setColor(outline);
			g.draw(box);
		}
		g.setColor(c);
		g.fill(at.createTransformedShape(font.createGlyphVector(frc, text).getOutline()));
		g.setColor(old);
	}

	/** Draws marker shape code (taken modulo the number of shapes) centred at (x, y). */
	public static void plotMarker(Graphics2D g, int x, int y, int code, int size, int lineWidth, Color c) {
		int r = size / 2;
		g.setColor(c);
		g.setStroke(new BasicStroke(lineWidth));
		switch (MARKER_SHAPES[Math.abs(code) % MARKER_SHAPES.length]) {
			case 0:
				g.drawOval(x - r, y - r, size, size);
				break;
			case 1:
				g.drawRect(x - r, y - r, size, size);
				break;
			case 2:
				g.drawPolygon(new int[]{x, x + r, x, x - r}, new int[]{y - r, y, y + r, y}, 4);
				break;
			case 3:
				g.drawPolygon(new int[]{x, x + r, x - r}, new int[]{y - r, y + r, y + r}, 3);
				break;
			case 4:
				g.drawPolygon(new int[]{x, x + r, x - r}, new int[]{y + r, y - r, y - r}, 3);
				break;
			case 5:
				g.drawLine(x - r, y, x + r, y);
				g.drawLine(x, y - r, x, y + r);
				break;
			default:
				g.drawLine(x - r, y - r, x + r, y + r);
				g.drawLine(x - r, y + r, x + r, y - r);
		}
	}

	/** Raised bevel border along the clip bounds. */
	public static void plotBevelBorder(Graphics2D g) {
		Rectangle b = g.getClipBounds();
		g.setStroke(new BasicStroke(1));
		g.setColor(Color.white);
		g.drawLine(b.x, b.y, b.x + b.width - 1, b.y);
		g.drawLine(b.x, b.y, b.x, b.y + b.height - 1);
		g.setColor(Color.gray);
		g.drawLine(b.x + b.width - 1, b.y, b.x + b.width - 1, b.y + b.height - 1);
		g.drawLine(b.x, b.y + b.height - 1, b.x + b.width - 1, b.y + b.height - 1);
	}

	// ---------------------------------------------------------------- system, time, processes

	public static boolean isWin() {
		return SystemUtils.IS_OS_WINDOWS;
	}

	public static boolean isMac() {
		return SystemUtils.IS_OS_MAC;
	}

	/** Every non-Windows system but Mac OS. */
	public static boolean isUnix() {
		return !isWin() && !isMac();
	}

	/** "win", "mac" or "unix". */
	public static String getOPSystemId() {
		return isWin() ? "win" : isMac() ? "mac" : "unix";
	}

	public static void beep() {
		try {
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception ex) {
			System.out.print('\007');
		}
	}

	public static void bye() {
		System.out.println("Bye!");
	}

	/** Runs the command, waits for its end and prints its output and error lines to the console. */
	public static void exec(ShellCommand sc, Console c) {
		try {
			ShellCommandResult r = sc.execute();
			r.getOutputString().lines().forEach(c::println);
			r.getErrorString().lines().forEach(c::printerr);
		} catch (Exception ex) {
			c.printerr("Cannot execute '" + sc + "': " + ex.getMessage());
		}
	}

	/** Time of day, HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** Date and time, yyyy-MM-dd HH:mm:ss. */
	public static String nowFullDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static long nowMilis() {
		return System.currentTimeMillis();
	}

	/** First date that one of the patterns in one of the locales reads from the whole of s; null if none. */
	public static Date parseDate(String s, String[] patterns, Locale[] locales, TimeZone tz) {
		for (String p : patterns) {
			for (Locale l : locales) {
				SimpleDateFormat f = new SimpleDateFormat(p, l);
				f.setLenient(false);
				if (tz != null) {
					f.setTimeZone(tz);
				}
				ParsePosition pos = new ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length()) {
					return d;
				}
			}
		}
		return null;
	}

	public static TreeSet<String> getTimeZoneIDs() {
		return new TreeSet<String>(Arrays.asList(TimeZone.getAvailableIDs()));
	}

	public static TreeSet<String> getLanguageIDs() {
		TreeSet<String> ids = new TreeSet<String>();
		for (Locale l : Locale.getAvailableLocales()) {
			ids.add(l.toString());
		}
		return ids;
	}

	/**
	 * Time from a daytime (RFC 867, NIST format) server named by the last "host:port" of the spec,
	 * e.g. "NIST ... http://host:13".
	 *
	 * @throws IOException when the server cannot be reached or its answer is not understood
	 */
	public static GregorianCalendar getAtomicTime(String spec) throws IOException {
		Matcher m = Pattern.compile("([\\w.-]+):(\\d+)\\s*$").matcher(spec);
		if (!m.find()) {
			throw new IOException("No host:port in " + spec);
		}
		Socket so = new Socket();
		StringBuilder sb = new StringBuilder();
		try {
			so.connect(new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2))), 5000);
			so.setSoTimeout(5000);
			for (String l : readFile(so.getInputStream(), "US-ASCII")) {
				sb.append(l).append(' ');
			}
		} finally {
			so.close();
		}
		Matcher t = Pattern.compile("(\\d\\d)-(\\d\\d)-(\\d\\d) (\\d\\d):(\\d\\d):(\\d\\d)").matcher(sb);
		if (!t.find()) {
			throw new IOException("Unknown time format: " + sb);
		}
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(2000 + Integer.parseInt(t.group(1)), Integer.parseInt(t.group(2)) - 1, Integer.parseInt(t.group(3)),
				Integer.parseInt(t.group(4)), Integer.parseInt(t.group(5)), Integer.parseInt(t.group(6)));
		return cal;
	}

	// ---------------------------------------------------------------- reflection

	/** The class of o, all its superclasses and all interfaces, transitively; empty for null. */
	public static Set<Class<?>> getAllClasses(Object o) {
		Set<Class<?>> res = new LinkedHashSet<Class<?>>();
		if (o != null) {
			res.add(o.getClass());
			res.addAll(ClassUtils.getAllSuperclasses(o.getClass()));
			res.addAll(ClassUtils.getAllInterfaces(o.getClass()));
		}
		return res;
	}

	/**
	 * Loads and initialises every top-level class of a package (not of its sub-packages), found in
	 * class-path directories and jars, in name order. A class whose initialisation fails is
	 * reported and left out.
	 */
	public static List<Class<?>> getClassesForPackage(String pkg) throws ClassNotFoundException, IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = MyUtils.class.getClassLoader();
		}
		String path = pkg.replace('.', '/');
		TreeSet<String> names = new TreeSet<String>();
		Enumeration<URL> urls = cl.getResources(path);
		while (urls.hasMoreElements()) {
			URL u = urls.nextElement();
			if (u.getProtocol().equals("jar")) {
				JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
				for (JarEntry e : Collections.list(jar.entries())) {
					String n = e.getName();
					if (n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0) {
						addClassName(names, pkg, n.substring(path.length() + 1));
					}
				}
			} else {
				String[] files = new File(URLDecoder.decode(u.getPath(), "UTF-8")).list();
				for (int i = 0; files != null && i < files.length; i++) {
					addClassName(names, pkg, files[i]);
				}
			}
		}
		List<Class<?>> res = new ArrayList<Class<?>>();
		for (String n : names) {
			try {
				res.add(Class.forName(n, true, cl));
			} catch (LinkageError er) {
				// one class that fails to initialise must not keep the others from registering
				er.printStackTrace();
			}
		}
		return res;
	}

	private static void addClassName(Set<String> names, String pkg, String file) {
		if (file.endsWith(".class") && file.indexOf('$') < 0) {
			names.add(pkg + "." + file.substring(0, file.length() - 6));
		}
	}
}
