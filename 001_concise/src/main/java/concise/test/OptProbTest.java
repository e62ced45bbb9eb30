/*
 * Loads the robust optimisation type sheet and a test record sheet into a session, then lays out
 * graph, text, file and record views of the result in a full-screen editor. Each loading step is
 * wrapped in named `Profiler` start/stop pairs, and the results are shown only if the whole setup
 * finishes without an exception. `getSheetDir` locates the shared sheets directory relative to the
 * working directory. Both the type sheet and the test document are resolved against that
 * directory.
 */
package concise.test;

import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.fileview.FileView;
import concise.editor.graphview.GraphView;
import concise.editor.recordview.RecordView;
import concise.editor.textview.TextView;
import concise.external.objects.ExternalFile;
import concise.external.values.ExternalBoolean;
import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import tools.MyUtils;
import tools.profiler.Profiler;

public class OptProbTest {
	
	private static final int TESTCASE = 0;
	private static final String[] TESTDOCUMENTS	= {"OptProbTest.cnr"};

	private static final String OPTTYPESHEET = "RobustOptProblem.cnt";
	
	public static void main(String[] args) {
		Profiler.init();
		Profiler.start("total");
	
        try {
            String sheetDir = getSheetDir();
            Session sess = Session.newInstance("Matilde", "testUser", "nopass");
            // `ParserTest` stores `true` under the same two keys, while this test stores `false`.
            sess.getUser().storeConfigData(207, new ExternalBoolean(false));
            sess.getUser().storeConfigData(208, new ExternalBoolean(false));

            int userRoot = sess.getUser().getRootId();
            Editor editor = sess.getEditor();
            EditorViewContainer c = editor.createNewViewContainer(userRoot);
            GraphView gw = (GraphView)c.getMainView();
            int viewId = gw.getViewId();
            c.setWidthWeight(60, 2.);
            
            File f = new File(sheetDir + OPTTYPESHEET);
            Profiler.start("read type sheet");
	        // The type system is initialised from the sheet before the record sheet is read and
	        // added.
	        sess.initTypeSystem(f, true, true);
	        Profiler.stop("read type sheet");
	        
	        Profiler.start("read record");
	        RecordSheet rs = sess.readRecordSheet(sheetDir + TESTDOCUMENTS[TESTCASE]);
	        Profiler.stop("read record");
	        Profiler.start("add record");
            sess.add(rs, userRoot, sess.getNameId("testRecord"));
	        Profiler.stop("add record");
            // Activates the user root recursively and gets back the list of sems that the graph
            // view loads.
            ArrayList<SimpleSem> record = sess.getWorkspace().setActiveNodeRecursive(viewId, userRoot, -1, true);
            gw.loadRecord(record);
            Integer importRootId = sess.getNameId(rs.getName());
	        Profiler.start("create text view");
            TextView etw = new TextView(sess, sess.getWorkspace().getViewId(importRootId), importRootId);
	        Profiler.stop("create text view");
            c.createView(etw, 92);
            
            
            // add the type sheet file below the user root
            SimpleSem s = (SimpleSem)sess.addSem(new SemTemplate(userRoot, "typeSheetFile", new ExternalFile(f)));
            // Offsets the new node from the user root by a ratio of (-1.5, -0.7) in the graph
            // layout.
            sess.getWorkspace().setNodePositionRatio(userRoot, s, new Point2D.Double(-1.5, -.7));
        	FileView fw = new FileView(sess, sess.getWorkspace().getViewId(s.getEntry()), s.getEntry());
        	c.createView(fw, 217);

        	int rootId = sess.getNameId(rs.getName());
        	c.createView(new RecordView(sess, sess.getWorkspace().getViewId(rootId), rootId), 189);

            JFrame frame =  new JFrame();
	        frame.setContentPane(editor);
	        frame.setSize(MyUtils.getScreenSize());
	        MyUtils.centerOnScreen(frame);
	        frame.setVisible(true);

	        frame.addWindowListener(new WindowAdapter() {
	        	@Override
	            public void windowClosing( WindowEvent e ) {
	                System.exit( 0 );
	            }
	        });

	        // Measured only up to showing the frame, so "total" covers setup and not the time the
	        // window stays open.
	        Profiler.stop("total");
	        Profiler.showResults();
	    } catch (Exception ex) {
	        Logger.getLogger(OptProbTest.class.getName()).log(Level.SEVERE, null, ex);
	    }
	}

	/**
	 * Tries `<working dir>/../../data/sheets/` first, then `<working dir>/../data/sheets/`, and
	 * throws a `RuntimeException` if neither is a directory. The result ends with a separator, so
	 * file names can be appended directly.
	 */
	private static String getSheetDir() {
		String dir =
			MyUtils.getWorkingDir()
			+ MyUtils.getFileSep() + ".."
			+ MyUtils.getFileSep() + ".."
			+ MyUtils.getFileSep() + "data"
			+ MyUtils.getFileSep() + "sheets"
			+ MyUtils.getFileSep();
		if (!(new File(dir).isDirectory())) {
            dir =
                    MyUtils.getWorkingDir()
                    + MyUtils.getFileSep() + ".."
                    + MyUtils.getFileSep() + "data"
                    + MyUtils.getFileSep() + "sheets"
                    + MyUtils.getFileSep();

            if (!(new File(dir).isDirectory())) {
                throw new RuntimeException(
                        "Unable to locate the type sheet directory");
            }
        }
		return dir;
	}
}
