/*
 * Renders every .cnv view file under the given paths to a .jpg plot, reusing one session, editor
 * and graph view for all of them. Each file is imported under the user's root, all nodes from the
 * graph root are activated recursively, and the plot is saved. Every child of the root is then
 * removed so the next file starts from an empty root. A failure on one file is printed and the
 * loop moves on, and the process exits with status 0 unless System.exit is reached some other way.
 */
package concise;

import concise.core.memory.SimpleSem;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.session.Session;

import java.awt.Dimension;
import java.io.File;

import tools.MyUtils;

public class ViewPlotGenerator {

    public static void main(String[] args) {
        // With no arguments only the usage line is printed; the loop below has nothing to process
        // and the program exits with status 0.
        if (args == null || args.length == 0) {
            System.out.println("Usage: ViewPlotGenerator path1 <path2> ...");
        }
        // -----------------------------------------------------------------------------------------
        // Will write a plot file of all view files in the supplied paths.
        //
        // The plot file will be a jpeg file and have the same name as the original but the 
        // extension will be changed to jpg.
        // -----------------------------------------------------------------------------------------
        try {
            Session sess = Session.newInstance("Matilde", "testUser", "nopass");
            int userRoot = sess.getUser().getRootId();
            Editor editor = sess.getEditor();
            EditorViewContainer c = editor.createNewViewContainer(userRoot);
            GraphView gw = (GraphView) c.getMainView();
            for (String path : args) {
                for (File f : MyUtils.listFiles(path, new String[]{"cnv"}, true, true)) {
                    if (!f.isDirectory()) {
                        // The plot goes beside the view file, with the same base name and a .jpg
                        // extension.
                        String plotFileName = MyUtils.getPath(f) + MyUtils.getName(f) + ".jpg";
                        System.out.print(">" + plotFileName + "...");
                        try {
                            sess.imprortView(f.getAbsolutePath(), userRoot);
                            gw.setActiveNodeRecursive(gw.getRoot(), true);
                            gw.savePlot(plotFileName, new Dimension(1, 1));
                            System.out.println("ok.");
                        } catch (Exception e) {
                            System.out.println("failed:" + e.getMessage());
                        } finally {
                            // delete the old loaded objects
                            try {
                                // Cleanup sits in finally so the root's children are also removed
                                // after a failed import or plot; a cleanup failure is printed as
                                // another "failed:" message.
                                for (SimpleSem s : sess.getChildren(userRoot)) {
                                    sess.removeSem(s);
                                }
                            } catch (Exception e) {
                                System.out.println("failed:" + e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }
}
