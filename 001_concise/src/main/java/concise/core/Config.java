/*
 * Static, process-wide configuration. When the class loads, it builds default paths under the
 * working directory and then overlays them with any properties read from data/Concise.cfg, which
 * saveProps rewrites. Directory getters read that one shared Properties object, and several of
 * them create their directory on first access. Converter getters return null when their executable
 * is missing. It also lazily builds and caches the help text, the debug flag and the status icons,
 * and it chooses which sheet files to import.
 */
package concise.core;

import concise.ConciseApp;
import concise.SystemInfo;
import concise.external.ExternalRegistry;
import concise.external.functions.ExternalFunRegistry;
import concise.session.Session;
import concise.types.system.TypeSystem;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import tools.MyUtils;
import tools.help.Help;
import tools.help.HelpResource;

public class Config {

	public static final String AUTOINSERT_START = "updated automatically by Concise";

	public static final String AUTOINSERT_END = "end of automatically updated";

	private static final String CFGFILE = "Concise.cfg";

	private static final String DATADIR = "data";

	private static final String SHEETDIR = "sheets";

	private static final String IMPORTDIR = "import";

	private static final String EXPORTDIR = "export";

	private static final String SESSIONFILE = "Default.cns";

	private static final String SHEETIMPORTDECRIPTORFILE = "import.typ";

	private static final String BINDIR = "bin";

	private static final String TESTDIR = "test";

	/**
	 * Filled when the class is initialised; the string constants used inside getDefaultProperties
	 * are compile-time constants, so they are already set at that point.
	 */
	private static Properties prop = getDefaultProperties();

	private static Help help;
	/**
	 * Classpath resource, resolved relative to ConciseApp, used only when neither file-system help
	 * path exists.
	 */
	private static final String JARHELPFILE = "resources/help.txt";
	/**
	 * Help file inside a source tree below the working directory; getHelp checks it first.
	 */
	private static final String HELPFILE = MyUtils.getWorkingDir() + MyUtils.getFileSep() +
		"src" + MyUtils.getFileSep() +
		"concise" + MyUtils.getFileSep() +
		"resources" + MyUtils.getFileSep() +
		"help.txt";
	/**
	 * Help file in a sibling project layout one level above the working directory; getHelp checks
	 * it second.
	 */
	private static final String HELPFILE2 = MyUtils.getWorkingDir() + MyUtils.getFileSep() +
			".." + MyUtils.getFileSep() +
			"progs" + MyUtils.getFileSep() +
			"concise" + MyUtils.getFileSep() +
			"src" + MyUtils.getFileSep() +
			"concise" + MyUtils.getFileSep() +
			"resources" + MyUtils.getFileSep() +
			"help.txt";

	/**
	 * Null means the debug file has not been checked yet; isDebug fills it on its first call.
	 */
	private static Boolean DEBUG = null;

	/**
	 * A line in the help text equal to this marker is replaced by the external listing in getHelp.
	 */
	private static final String EXTERNAL_TABLE_SPACE_HOLDER_LINE = "!=!EXTERNAL_TABLE_SPACE_HOLDER_LINE!=!";


	private static ImageIcon errorII;
	private static ImageIcon warningII;
	private static ImageIcon jumpII;
	private static ImageIcon okII;






	/**
	 * Sets defaults first and then loads the config file over them, so any key in the file
	 * replaces the default of the same name. The session file name and the selector flag are given
	 * defaults only when the file cannot be read. The method also assigns the static field itself.
	 */
	private static Properties getDefaultProperties() {
		prop = new Properties();
		String dataDir = MyUtils.getWorkingDir() + MyUtils.getFileSep() + DATADIR;
		prop.setProperty("dataDir", dataDir);



		String projectRootDir = MyUtils.getWorkingDir();
		// Outside a path containing "currentConcise", the code climbs one extra level. For /w/app,
		// projectDataDir becomes /w/app/../../data; for /w/currentConcise it becomes
		// /w/currentConcise/../data.
		if (!projectRootDir.contains("currentConcise")) {
			projectRootDir = projectRootDir + MyUtils.getFileSep() + "..";
		}
		projectRootDir = projectRootDir + MyUtils.getFileSep() + ".." + MyUtils.getFileSep();
		prop.setProperty("projectDataDir", projectRootDir + DATADIR);

		String testDir = MyUtils.getWorkingDir() + MyUtils.getFileSep() + TESTDIR;
		prop.setProperty("testDir", testDir);

		String sheetDir = MyUtils.getWorkingDir() + MyUtils.getFileSep() + SHEETDIR;
		String binDir = MyUtils.getWorkingDir() + MyUtils.getFileSep() + BINDIR;
		prop.setProperty("sheetImportDir", sheetDir + MyUtils.getFileSep() + IMPORTDIR);
		prop.setProperty("sheetExportDir", sheetDir + MyUtils.getFileSep() + EXPORTDIR);
		prop.setProperty("FMATLDir", projectRootDir + "progs" + MyUtils.getFileSep() + "svm" + MyUtils.getFileSep() + "matlab");

		prop.setProperty("xmlToCnr", binDir + MyUtils.getFileSep() + "xmltocnr");
		prop.setProperty("cntToXml", binDir + MyUtils.getFileSep() + "cnttoxml");

		// A missing or unreadable file lands in the catch block, so a first start runs with
		// defaults and shows the session selector.
		try (FileInputStream fis = new FileInputStream(dataDir + MyUtils.getFileSep() + CFGFILE)) {
			prop.load(fis);
		} catch (IOException ex) {
			prop.setProperty("sessionFilename", dataDir + MyUtils.getFileSep() + SESSIONFILE);
			prop.setProperty("showSessionSelectorOnStart", "true");
		}

		return prop;
	}

	/**
	 * Creates the data directory when it is missing. mkdir makes only the last level, and its
	 * result is ignored, so the returned path may still not exist.
	 */
	public static String getDataDir() {
		String dir = prop.getProperty("dataDir");
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdir();
		}
		return dir;
	}

	/**
	 * Unlike the other directory getters, this one never creates the directory; it returns null
	 * when the directory is absent.
	 */
	public static String getProjectDataDir() {
		String dir = prop.getProperty("projectDataDir");
		File f = new File(dir);
		if (!f.exists()) {
			return null;
		}
		return dir;
	}

	public static String getFMATLDir() {
		return prop.getProperty("FMATLDir");
	}

	public static String getTestDir() {
		String dir = prop.getProperty("testDir");
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdir();
		}
		return dir;
	}

	/**
	 * Set only from the config file. Returns the path with a trailing separator when it names an
	 * existing directory, and otherwise the empty string.
	 */
	public static String getMyUtilsDir() {
		String dir = prop.getProperty("myUtilsDir");
		if (dir != null) {
			File f = new File(dir);
			if (f.isDirectory()) {
				if (!dir.endsWith("" + MyUtils.getFileSep())) {
					dir += MyUtils.getFileSep();
				}
				return dir;
			}
		}
		return "";
	}

	/**
	 * Same rules as getMyUtilsDir: a trailing separator is added when the path is a directory, and
	 * an empty string is returned otherwise.
	 */
	public static String getViewsTestDir() {
		String dir = prop.getProperty("viewsTestDir");
		if (dir != null) {
			File f = new File(dir);
			if (f.isDirectory()) {
				if (!dir.endsWith("" + MyUtils.getFileSep())) {
					dir += MyUtils.getFileSep();
				}
				return dir;
			}
		}
		return "";
	}

	public static String getSheetImportDir() {
		String dir = prop.getProperty("sheetImportDir");
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdir();
		}
		return dir;
	}

	/**
	 * Appends .exe on Windows and returns null when that executable does not exist, so callers
	 * must check for null.
	 */
	public static String getCntToXmlConverter() {
		String fname = prop.getProperty("cntToXml");
		if (fname != null) {
			if (MyUtils.isWin()) {
				fname += ".exe";
			}
			File f = new File(fname);
			if (!f.exists()) {
				return null;
			}
		}
		return fname;
	}

	/**
	 * Builds the Help object once and caches it, so the sess and parent passed on the first call
	 * are the ones the resource keeps using. Later arguments are ignored.
	 */
	public static Help getHelp(final Session sess, Component parent) throws IOException, ParseException {
		if (help == null) {
			HelpResource hr = new HelpResource() {

				@Override
				public String[] getHelpText() throws IOException {
					ArrayList<String> helpTxt = new ArrayList<String>();

					// Prefers the source-tree file, then the sibling project file, and falls back
					// to the classpath resource.
					if (new File(HELPFILE).exists()) {
						helpTxt.addAll(Arrays.asList(MyUtils.readFile(new FileInputStream(HELPFILE))));
					} else if (new File(HELPFILE2).exists()) {
						helpTxt.addAll(Arrays.asList(MyUtils.readFile(new FileInputStream(HELPFILE2))));
					} else {
						helpTxt.addAll(Arrays.asList(MyUtils.readFile(ConciseApp.class.getResourceAsStream(JARHELPFILE))));
					}
					// Each appendix is wrapped in <*tt*> ... <def>, with <br> appended to every
					// line of the source text.
					SystemInfo si = SystemInfo.getInstance(sess, parent, 0);
					helpTxt.add("!*Appendix|System parameters*!");
					helpTxt.add("<*tt*>");

					StringTokenizer tok = new StringTokenizer(si.toString(), "\n");
					while (tok.hasMoreTokens()) {
						helpTxt.add(tok.nextToken() + "<br>");
					}
					helpTxt.add("<def>\n");
					// If the type system cannot be fetched, only its appendix is left out; the
					// error is printed and the help still builds.
					try {
						TypeSystem ts = sess.getTypeSystem(108);
						helpTxt.add("!*Appendix|External types*!");
						helpTxt.add("<*tt*>");

						tok = new StringTokenizer(ts.toString(), "\n");
						while (tok.hasMoreTokens()) {
							helpTxt.add(tok.nextToken() + "<br>");
						}
						helpTxt.add("<def>\n");
					} catch (ConciseException ex) {
						ex.printStackTrace();
					}
					// replace the first placeholder line with the external listing
					Iterator<String> it = helpTxt.iterator();
					// The index and the iterator move together, so i is the position of the
					// current line. After it.remove() the list has changed, so the iterator must
					// not be used again, which is why the loop breaks right after inserting. With
					// the marker at index 4, <*tt*> goes to 4, the listing lines follow, and <def>
					// comes last. Only the first marker is replaced.
					for (int i = 0; i < helpTxt.size(); i++) {
						String s = it.next();
						if (s.equals(EXTERNAL_TABLE_SPACE_HOLDER_LINE)) {
							it.remove();

							tok = new StringTokenizer(ExternalRegistry.getFunListing(), "\n");
							helpTxt.add(i++, "<*tt*>");
							while (tok.hasMoreTokens()) {
								helpTxt.add(i++, tok.nextToken() + "<br>");
							}
							helpTxt.add(i++, "<def>\n");
							break;
						}
					}
					// The remaining appendices are always appended at the end, after the system
					// and type appendices.
					String s = ExternalFunRegistry.getFunListing();
					helpTxt.add("!*Appendix|External functions*!");
					helpTxt.add("<*tt*>");

					tok = new StringTokenizer(s, "\n");
					while (tok.hasMoreTokens()) {
						helpTxt.add(tok.nextToken() + "<br>");
					}
					helpTxt.add("<def>\n");

					helpTxt.add("!*Appendix|Source Listing*!");
					helpTxt.add("<*tt*>");

					tok = new StringTokenizer(si.getSourceListing(), "\n");
					while (tok.hasMoreTokens()) {
						helpTxt.add(tok.nextToken() + "<br>");
					}
					helpTxt.add("<def>");

					return helpTxt.toArray(new String[helpTxt.size()]);
				}
			};
			help = new Help("Concise Help", hr, ConciseApp.class, true);
		}

		return help;
	}

	/**
	 * Decided once, by whether a file named "debug" exists in the working directory; creating or
	 * deleting that file later has no effect while the program runs.
	 */
	public static boolean isDebug() {
		if (DEBUG == null) {
			DEBUG = new File(MyUtils.getWorkingDir() + MyUtils.getFileSep() + "debug").exists();
		}
		return DEBUG.booleanValue();
	}

	public static String getXmlToCnrConverter() {
		String fname = prop.getProperty("xmlToCnr");
		if (fname != null) {
			if (MyUtils.isWin()) {
				fname += ".exe";
			}
			File f = new File(fname);
			if (!f.exists()) {
				return null;
			}
		}
		return fname;
	}

	/**
	 * When import.typ is readable, it lists the files in the order of its lines, and each line is
	 * first passed through MyUtils.removeChars with space and tab. Otherwise every .cnt or .cnr
	 * file in the import directory whose name contains "-" is taken, sorted by path.
	 */
	public static File[] getTypeSheetImports() {
		String dir = getSheetImportDir();
		File importDescFile = new File(dir, SHEETIMPORTDECRIPTORFILE);
		ArrayList<File> files = new ArrayList<File>();
		if (importDescFile.canRead()) {
			try {
				for (String fn : MyUtils.readFile(importDescFile)) {
					fn = MyUtils.removeChars(fn, 2, " \t");
					// Blank lines are skipped. A line naming a directory, an unreadable file or
					// another extension is reported on stderr and left out. Repeated lines are
					// kept as often as they appear.
					if (!fn.isEmpty()) {
						File f = new File(dir, fn);
						String ext = MyUtils.getExtension(f);
						if (!f.isDirectory() && f.canRead() && (ext.equals("cnt") || ext.equals("cnr"))) {
							files.add(f);
						} else {
							System.err.println("Invalid sheet import file '" + f.getName() + "' found in " + importDescFile.getName());
						}
					}
				}
			} catch (IOException ex) {
			}
		} else {
			for (File f : MyUtils.listFiles(dir, new String[]{"cnt", "cnr"})) {
				if (!f.isDirectory() && MyUtils.getName(f).contains("-")) {
					files.add(f);
				}
			}
			Collections.sort(files);
		}
		ArrayList<File> uniqueFiles = new ArrayList<File>();
		// A .cnr file is dropped when a .cnt with the same path exists in the list; for example,
		// from a-1.cnr and a-1.cnt only a-1.cnt is returned.
		for (File f : files) {
			if (MyUtils.getExtension(f).equals("cnr")) {
				String cnt = f.getPath().replace(".cnr", ".cnt");
				if (files.contains(new File(cnt))) {
					continue;
				}
			}
			uniqueFiles.add(f);
		}
		return uniqueFiles.toArray(new File[uniqueFiles.size()]);
	}

	/**
	 * Creates the export directory when it is missing, the same way getDataDir does.
	 */
	public static String getSheetExportDir() {
		String dir = prop.getProperty("sheetExportDir");
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdir();
		}
		return dir;
	}

	public static String getSessionFileName() {
		return prop.getProperty("sessionFilename");
	}

	public static void setSessionFileName(String sessionFilename) {
		prop.setProperty("sessionFilename", sessionFilename);
	}

	/**
	 * Any value other than "false", in any letter case, counts as true, and a missing key also
	 * gives true.
	 */
	public static boolean showSessionSelectorOnStart() {
		return !prop.getProperty("showSessionSelectorOnStart", "true").toLowerCase().equals("false");
	}

	public static void setShowSessionSelectorOnStart(boolean show) {
		prop.setProperty("showSessionSelectorOnStart", "" + show);
	}

	/**
	 * Loads the icon once from a classpath resource next to ConciseApp. On a missing resource or a
	 * read error it logs the problem and caches an empty ImageIcon, so the load is never retried
	 * and callers never get null.
	 */
	public static ImageIcon getErrorImageIcon() {
		if (errorII == null) {
			String fileName = "resources/error.gif";
			InputStream folderPicStream = ConciseApp.class.getResourceAsStream(fileName);
			if (folderPicStream != null) {
				try {
					errorII = MyUtils.loadIcon(folderPicStream);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.err.println("ERROR: Cannot find the resource '" + fileName + "'");
			}
			if (errorII == null) {
				errorII = new ImageIcon();
			}
		}
		return errorII;
	}

	/**
	 * Same lazy, once-only loading as the error icon, with an empty ImageIcon as the fallback.
	 */
	public static ImageIcon getWarningImageIcon() {
		if (warningII == null) {
			String fileName = "resources/warning.gif";
			InputStream folderPicStream = ConciseApp.class.getResourceAsStream(fileName);
			if (folderPicStream != null) {
				try {
					warningII = MyUtils.loadIcon(folderPicStream);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.err.println("ERROR: Cannot find the resource '" + fileName + "'");
			}
			if (warningII == null) {
				warningII = new ImageIcon();
			}
		}
		return warningII;
	}

	/**
	 * Same lazy, once-only loading as the error icon, with an empty ImageIcon as the fallback.
	 */
	public static ImageIcon getJumpImageIcon() {
		if (jumpII == null) {
			String fileName = "resources/jump.gif";
			InputStream folderPicStream = ConciseApp.class.getResourceAsStream(fileName);
			if (folderPicStream != null) {
				try {
					jumpII = MyUtils.loadIcon(folderPicStream);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.err.println("ERROR: Cannot find the resource '" + fileName + "'");
			}
			if (jumpII == null) {
				jumpII = new ImageIcon();
			}
		}
		return jumpII;
	}


	/**
	 * Same lazy, once-only loading as the error icon, with an empty ImageIcon as the fallback.
	 */
	public static ImageIcon getOkImageIcon() {
		if (okII == null) {
			String fileName = "resources/ok.gif";
			InputStream folderPicStream = ConciseApp.class.getResourceAsStream(fileName);
			if (folderPicStream != null) {
				try {
					okII = MyUtils.loadIcon(folderPicStream);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.err.println("ERROR: Cannot find the resource '" + fileName + "'");
			}
			if (okII == null) {
				okII = new ImageIcon();
			}
		}
		return okII;
	}

	/**
	 * Writes Concise.cfg into <working dir>/data, where getDefaultProperties reads it.
	 */
	public static void saveProps() throws IOException {
		// Only six keys are written, so on the next start every other path goes back to its
		// default computed under the working directory.
		FileOutputStream fos = null;
		try {
			Session cs = Session.getInstance();
			fos = new FileOutputStream(MyUtils.getWorkingDir() + MyUtils.getFileSep() + DATADIR +
					MyUtils.getFileSep() + CFGFILE);
			Properties p = new Properties();
			// These two values come from the current session user's config data, not from prop, so
			// a value set only through setSessionFileName is not what gets saved.
			p.put("sessionFilename", cs.getUser().getConfigData(180));
			p.put("showSessionSelectorOnStart", cs.getUser().getConfigData(182));
			// Calling these getters can create the import and export directories. An unset
			// myUtilsDir or viewsTestDir is stored as an empty string, which its getter still maps
			// back to an empty result.
			p.put("sheetImportDir", getSheetImportDir());
			p.put("sheetExportDir", getSheetExportDir());
			p.put("myUtilsDir", getMyUtilsDir());
			p.put("viewsTestDir", getViewsTestDir());
			p.store(fos, "Consise config file.");
			fos.flush();
			fos.close();
		} catch (IOException ex) {
			throw ex;
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException ex) {
				throw ex;
			}
		}
	}

}
