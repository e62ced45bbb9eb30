/*
 * Command-line checker for a type sheet: every argument but the last is a flag, and the last is
 * the file. With flag c and a .cnt file, it first converts the sheet to a .cnr record and reads
 * that file instead. The type system is read into a new session, its consistency is checked, and
 * unused imports are printed only as a warning. With flag s it opens an editor window on the
 * user's root and adds the system there with "Test" appended to its name, staying alive until the
 * window is closed. Otherwise it exits with status 0, and any exception exits with status 1.
 */
package concise;

import concise.core.ConciseException;
import concise.core.graph.SemNode;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.external.values.ExternalBoolean;
import concise.session.Session;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import tools.MyUtils;

public class TypeSheetChecker {

    public static void main(String[] args) {
        if (args == null || args.length == 0) {
            System.out.println("Usage: TypeSheetChecker <-flags> .cnt file");
            System.out.println("flags: -c convert .cnt to .cnr");
            System.out.println("       -s show the type system.");
        } else {
            //
            // get args passed into the aplication
            //
            TreeSet<String> flags = new TreeSet<>();
            // Each argument before the last goes through MyUtils.removeChars with space, tab and
            // dash, and the result is matched against "c" and "s" below.
            for (int i = 0; i < args.length - 1; i++) {
                flags.add(MyUtils.removeChars(args[i], 2, " \t-"));
            }
            String fname = MyUtils.removeChars(args[args.length - 1], 2, " \t-");
            try {
                Session sess = Session.newInstance("Matilde", "testUser", "nopass");
                File tsFile = new File(fname);
                // Conversion runs only for a .cnt file when the c flag is given; in every other
                // case the file is read as given.
                if (MyUtils.getExtension(tsFile).equals("cnt") && flags.contains("c")) {
                    String fn = tsFile.getName();
                    try {
                        if (TypeSheetParser.convertTypeSheetToTypeRecord(tsFile.getAbsolutePath())) {
                            System.out.println("Type sheet '" + fn + "' converted to '"
                                    + MyUtils.getName(tsFile) + ".cnr'.");
                        }
                        // The path switches to .cnr even when the conversion returns false; when
                        // it throws a ConciseException, only the message is printed and the
                        // original .cnt file is read.
                        tsFile = new File(tsFile.getPath().replace(".cnt", ".cnr"));
                    } catch (ConciseException ex) {
                        System.err.println(ex.getMessage());
                    }
                }
                TypeSystem ts = TypeSystem.readTypeSystem(tsFile, sess);
                // Unused imports do not count as errors, so the "No errors found" line is still
                // printed after the warning.
                TreeSet<String> unusedImports = ts.checkConsistency();
                if (unusedImports.size() > 0) {
                    String s = "Warning: " + unusedImports.size() + " unused imports "
                            + "found in the type system '" + ts.getName() + "', namely:";
                    // Names are quoted and comma-separated, e.g. {"a", "b"} gives "'a', 'b'."
                    // after the final period is added.
                    Iterator<String> it = unusedImports.iterator();
                    while (it.hasNext()) {
                        s += "'" + it.next() + "'";
                        if (it.hasNext()) {
                            s += ", ";
                        }
                    }
                    System.out.println(s + ".");
                }
                System.out.println("No errors found in the type system '" + ts.getName() + "'!");
                if (flags.contains("s")) {
                    int userRoot = sess.getUser().getRootId();
                    Editor editor = sess.getEditor();
                    EditorViewContainer c = editor.createNewViewContainer(userRoot);
                    GraphView gw = (GraphView) c.getMainView();
                    sess.getUser().storeConfigData(207, new ExternalBoolean(true));
                    sess.getUser().storeConfigData(208, new ExternalBoolean(true));
                    gw.setActiveNode(gw.getGraph().findNode(userRoot), true, true);
                    JFrame f = new JFrame();
                    f.add(editor);
                    f.setSize(1024, 768);
                    MyUtils.centerOnScreen(f);
                    f.setVisible(true);
                    // Closing the window ends the process; this branch has no System.exit, so the
                    // program keeps running while the editor is shown.
                    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                    ts.setName(ts.getName() + "Test");
                    sess.add(ts, userRoot);
                } else {
                    System.exit(0);
                }
            } catch (Exception ex) {
                // Failures are reported on standard error and exit with a non-zero status.
                System.err.println("Failed to check the type system '" + fname + "':\n" + ex.getMessage());
                System.exit(1);
            }
        }
    }
}
