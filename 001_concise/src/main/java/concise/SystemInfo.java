/*
 * Gathers figures about the program's sources and semantic memory into one cached report, built
 * once through getInstance while the constructor shows a small wait dialog. The constructor first
 * loads saved source counts and a package listing from a classpath resource. It then recounts
 * files, lines, words and bytes over the configured paths, rebuilding the listing if the source
 * directory exists, and replaces the loaded values when those steps succeed. Next it imports every
 * view file under a temporary sem, removes that sem, and reads object, sem and type-sheet counts
 * from the session. Finally it writes the source figures back with save, and toString formats
 * everything.
 */
package concise;

import concise.core.Config;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import tools.MyUtils;

public class SystemInfo {

    /**
     * save writes this path under the source directory, while load reads it as a classpath
     * resource relative to ConciseApp, which is in this same package.
     */
    private static final String JARSRCLISTFILE = "resources/srclst.txt";
    private static final String SOURCEFILESDIR = MyUtils.getWorkingDir() + MyUtils.getFileSep() + "src" + MyUtils.getFileSep() + "concise";
    private static final long serialVersionUID = 1L;
    /**
     * Set on the first getInstance call; later calls return it and ignore their arguments.
     */
    private static SystemInfo instance = null;
    private long files;
    private long lines;
    private long words;
    private long size;
    private String sourceListing;
    private long typeSystems;
    private long viewImports;
    private long lastId;
    private long sem;
    private static final String myUtilsDir = Config.getMyUtilsDir();
    private static final String viewsDir = Config.getViewsTestDir();
    /**
     * Each entry may be a single file or a directory; an entry that is neither makes the counting
     * loop throw, so the counts from load are kept.
     */
    private static final String[] source = {
        SOURCEFILESDIR,
        myUtilsDir + "MyUtils.java",
        myUtilsDir + "graph",
        myUtilsDir + "graphics",
        myUtilsDir + "gui",
        myUtilsDir + "matlab"};
    private static final String[] views = {viewsDir};

    private SystemInfo(Session sess, Component parent, int maxLineLen) {
        // Launch wait dialog
        JDialog d = new JDialog((JFrame) null, "Please wait..", false);
        JLabel text = new JLabel(" Scanning system...please wait ", SwingConstants.CENTER);
        text.setFont(new Font(text.getFont().getFamily(), Font.BOLD, 15));
        d.pack();
        text.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        d.setLayout(new BorderLayout());
        d.setSize(400, 80);
        d.add(text, BorderLayout.CENTER);
        d.setAlwaysOnTop(true);
        d.setVisible(true);
        // Without a parent the dialog is centred on the screen; otherwise it is centred over the
        // parent, e.g. a parent at x=100 with width 800 and the 400-wide dialog gives x = 100 +
        // (800 - 400) / 2 = 300.
        if (parent == null) {
            MyUtils.centerOnScreen(d);
        } else {
            d.setLocation(parent.getX() + (parent.getWidth() - d.getWidth()) / 2,
                    parent.getY() + (parent.getHeight() - d.getHeight()) / 2);
        }

        // source information
        try {
            // A failed load is ignored, leaving the four counts at zero and the listing null until
            // the recount below replaces them.
            load();
        } catch (IOException ex) {
        }

        try {

            // Counts go into locals first so the fields change only if every path in source is
            // read without an IOException.
            long s = 0;
            long f = 0;
            long l = 0;
            long w = 0;

            for (String path : source) {
                File pathF = new File(path);
                if (pathF.isFile() && pathF.canRead()) {
                    s += pathF.length();
                    String[] content = MyUtils.readFile(pathF);
                    f++;
                    l += content.length;
                    for (String line : content) {
                        // Words are tokens split on spaces only, so a tab does not separate them:
                        // "int\tx = 1;" counts as 3 words.
                        StringTokenizer tok = new StringTokenizer(line, " ");
                        w += tok.countTokens();
                    }
                } else if (pathF.isDirectory()) {
                    for (File file : MyUtils.listFiles(path, new String[]{"java", "form"}, true, true)) {
                        // Only plain files are counted; directory entries returned by listFiles
                        // are skipped.
                        if (!file.isDirectory()) {
                            String[] content = MyUtils.readFile(file);
                            f++;
                            s += file.length();
                            l += content.length;
                            for (String line : content) {
                                StringTokenizer tok = new StringTokenizer(line, " ");
                                w += tok.countTokens();
                            }
                        }
                    }
                } else {
                    // Throwing here abandons the whole recount, including totals already gathered
                    // for earlier paths.
                    throw new IOException("Invalid file or directory: " + path + "!");
                }
            }
            size = s;
            files = f;
            lines = l;
            words = w;
        } catch (IOException ex) {
        }

        if (new File(SOURCEFILESDIR).isDirectory()) {
            // File listings by class
            StringBuilder sb = new StringBuilder();
            File[] srcs = MyUtils.listFiles(SOURCEFILESDIR, new String[]{"java"}, true, true);
            // get the package names
            TreeMap<String, TreeSet<String>> map = new TreeMap<>();
            for (File f : srcs) {
                if (!f.isDirectory()) {
                    // The path below the source directory becomes a dotted name, e.g.
                    // core/memory/Sem.java becomes "core.memory.Sem", split into package
                    // "core.memory" and name "Sem".
                    String s = f.getPath().substring(SOURCEFILESDIR.length() + 1);
                    s = s.replace("" + MyUtils.getFileSep(), ".").replace(".java", "");
                    String pack = "";
                    String name;
                    int ind = s.lastIndexOf(".");
                    if (ind != -1) {
                        pack = s.substring(0, ind);
                        name = s.substring(ind + 1);
                    } else {
                        name = s;
                    }
                    TreeSet<String> names = map.get(pack);
                    if (names == null) {
                        names = new TreeSet<>();
                        map.put(pack, names);
                    }
                    names.add(name);
                }
            }
            for (String pack : map.keySet()) {
                if (!pack.isEmpty()) {
                    sb.append(pack).append(":\n");
                } else {
                    // Files directly in the source directory have no package part and are listed
                    // under "main".
                    sb.append("main:\n");
                }
                StringBuilder sb2 = new StringBuilder();
                Iterator<String> it = map.get(pack).iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    if (it.hasNext()) {
                        s += ", ";
                    }
                    // A line is flushed when adding the next name would go past maxLineLen - 3;
                    // with 60 the limit is 57, so a 50-character line plus "Editor, " (8
                    // characters) makes 58 and starts a new line. The length check on sb2 keeps a
                    // name longer than the limit on its own line instead of emitting an empty one.
                    if (sb2.length() > 0 && sb2.length() + s.length() > maxLineLen - 3) {
                        sb.append("\t").append(sb2).append("\n");
                        sb2 = new StringBuilder();
                    }
                    sb2.append(s);
                    // After the last name nothing else triggers a flush, so the remaining buffer
                    // is written here.
                    if (!it.hasNext()) {
                        sb.append("\t").append(sb2).append("\n");
                    }
                }
            }
            sourceListing = sb.toString();
        }

        // imports information
        viewImports = 0;
        // Views are imported under this temporary sem, which is removed again once the imports are
        // done.
        Sem rootSem = sess.addSem(new SemTemplate(
                "Library(English,System).Junk(English,System)",
                "SystemTest(English,System)", ""));

        // Any exception stops the imports; viewImports keeps the number imported before it.
        try {
            for (String path : views) {
                for (File f : MyUtils.listFiles(path, new String[]{"cnv"}, true, true)) {
                    if (!f.isDirectory()) {
                        sess.imprortView(f.getAbsolutePath(), rootSem.getEntry());
                        viewImports++;
                    }
                }
            }
        } catch (Exception ex) {
        }

        sess.removeSem(rootSem);

        // The object count is one less than the next free object id the semantic memory hands out.
        lastId = sess.getSemanticMemory().allocateNextFreeObjectId() - 1;
        sem = sess.getSemanticMemory().getSems().size();
        typeSystems = sess.getChildEntries(sess.getEntry(64, 49)).size() - 1;

        try {
            // Writes the recounted figures and listing so load can read them on later runs; a
            // write failure is ignored.
            save();
        } catch (IOException ex) {
        }

        d.setVisible(false);
        d.dispose();
    }

    public String getSourceListing() throws IOException {
        return sourceListing;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("----------------------------------------------------------------\n");
        sb.append("Properties of Concise ").append(Session.getVersionNumber()).
                append(" at ").append(MyUtils.nowFullDate()).append("\n");
        sb.append("----------------------------------------------------------------\n");
        // Size is reported in whole kilobytes by integer division, e.g. 1500 bytes shows as 1kb.
        sb.append("*Sources* Files:").append(files).
                append(", Lines:").append(lines).
                append(", Words:").append(words).
                append(", Total Size:").append(size / 1024).append("kb").append("\n");
        sb.append("*Imports* TypeSheets:").append(typeSystems).
                append(", Views:").append(viewImports).append("\n");
        sb.append("*Semantic Memory* Objects:").append(lastId).
                append(", Sems:").append(sem).append("\n");
        sb.append("----------------------------------------------------------------\n");
        sb.append("Comprehensive word count reference:\n");
        sb.append("Short... 7,000 to 20,000\n");
        sb.append("Novella... 20,000 to 40,000\n");
        sb.append("Catagory... 40,000 to 65,000\n");
        sb.append("Novel... 65,000 to 90,000\n");
        sb.append("Novel Plus... 90,000 to 120,000\n");
        sb.append("Super Novel... 120,000+\n");
        sb.append("----------------------------------------------------------------\n");
        return sb.toString();
    }

    public static SystemInfo getInstance(Session sess, Component parent, int maxLineLen) {
        if (instance == null) {
            instance = new SystemInfo(sess, parent, maxLineLen);
        }
        return instance;
    }

    /**
     * The four labels, including the padded "Size  = ", are each exactly 8 characters long, which
     * is the prefix load strips with substring(8); the listing follows as the remaining lines.
     */
    public final void save() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Files = ").append(files).append("\n");
        sb.append("Lines = ").append(lines).append("\n");
        sb.append("Words = ").append(words).append("\n");
        sb.append("Size  = ").append(size).append("\n");
        sb.append(sourceListing);
        MyUtils.writeFile(SOURCEFILESDIR + MyUtils.getFileSep() + JARSRCLISTFILE, sb.toString());
    }

    /**
     * The first four lines are parsed as files, lines, words and size in that order; every later
     * line is rejoined with newlines into the listing.
     */
    public final void load() throws IOException {
        String[] list = MyUtils.readFile(ConciseApp.class.getResourceAsStream(JARSRCLISTFILE));
        StringBuilder sb = new StringBuilder();
        int i = 0;
        files = Long.parseLong(list[i++].substring(8));
        lines = Long.parseLong(list[i++].substring(8));
        words = Long.parseLong(list[i++].substring(8));
        size = Long.parseLong(list[i++].substring(8));
        for(; i < list.length; i++) {
            sb.append(list[i]).append("\n");
        }
        sourceListing = sb.toString();
    }

    /**
     * Prints the report and the listing using a session and a line width of 60; any exception
     * prints its stack trace and exits with status 1.
     */
    public static void main(String args[]) {
        try {
            Session sess = Session.newInstance("Matilde", "testUser", "nopass");
            SystemInfo si = getInstance(sess, null, 60);
            System.out.println(si);
            System.out.println("Source Listing:");
            System.out.print(si.getSourceListing());
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
