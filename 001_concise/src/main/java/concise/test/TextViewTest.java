/*
 * Sets up an interactive editor demo inside one session. It optionally initialises a type system
 * from a sheet, reads a record document and adds it under the user root. It then opens a text
 * view, a second graph view, a file view of a generated help file, and a node holding a running
 * timer. testCase picks matching entries from TESTDOCUMENTS and TESTSHEETS. Profiler times each
 * setup step and shows the results once the window is visible.
 */
package concise.test;

import concise.core.Config;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.fileview.FileView;
import concise.editor.graphview.GraphView;
import concise.editor.textview.TextView;
import concise.external.objects.ExternalFile;
import concise.external.objects.ExternalTimer;
import concise.external.values.ExternalBoolean;
import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import tools.MyUtils;
import tools.profiler.Profiler;

public class TextViewTest{
    
    /**
     * Index into both TESTDOCUMENTS and TESTSHEETS. With 0 no type sheet is read; with 1 the
     * RobustOptProblem sheet is loaded before OptTest.cnr.
     */
    private static final int testCase=1;
    private static final String TESTDOCUMENTS[]={
        Config.getTestDir()+MyUtils.getFileSep()+"con1.cnr.bz2",
        Config.getTestDir()+MyUtils.getFileSep()+"OptTest.cnr"
    };
    private static final String TESTSHEETS[]={
        null,
        MyUtils.getWorkingDir()+MyUtils.getFileSep()+".."+MyUtils.getFileSep()+".."+MyUtils.getFileSep()+
        "data"+MyUtils.getFileSep()+"sheets"+MyUtils.getFileSep()+"RobustOptProblem.cnt"
    };
    /**
     * Written when main starts and deleted when the main window closes.
     */
    private static final String HELPFILE=Config.getTestDir()+MyUtils.getFileSep()+"TextViewTestHelp.txt";
    
    public static void main(String[] args){
        // Each Profiler.start label is matched by a stop with the same label. "total" stops right
        // after the frame is shown, so it measures setup time only.
        Profiler.init();
        Profiler.start("total");

        try {
            Session sess=Session.newInstance("Matilde", "testUser", "nopass");
            sess.getUser().storeConfigData(207,new ExternalBoolean(true));
            sess.getUser().storeConfigData(208,new ExternalBoolean(true));
            int userRoot=sess.getUser().getRootId(); 

            Editor editor = sess.getEditor();

            EditorViewContainer c=editor.createNewViewContainer(userRoot);

            GraphView gw=(GraphView)c.getMainView();
            int viewId=gw.getViewId();
            sess.getWorkspace().setActiveNode(viewId,userRoot,true);

            // A null sheet entry skips type-system initialisation entirely.
            if(TESTSHEETS[testCase]!=null){
                Profiler.start("read type sheet");
                sess.initTypeSystem(new File(TESTSHEETS[testCase]),true,false);
                Profiler.stop("read type sheet");
            }

            Profiler.start("read record");
            RecordSheet rs=sess.readRecordSheet(TESTDOCUMENTS[testCase]);
            Profiler.stop("read record");
            Profiler.start("add record");
            sess.add(rs,userRoot,sess.getNameId("testRecord"));
            Profiler.stop("add record");

            // The text view opens on the node named by the sheet's own name, looked up after
            // sess.add has attached the sheet.
            Integer importRootId=sess.getNameId(rs.getName());

            Profiler.start("create text view");
            TextView etw=new TextView(sess,sess.getWorkspace().getViewId(importRootId),importRootId);
            Profiler.stop("create text view");
            c.createView(etw, 92);


            GraphView gw2=new GraphView(sess,sess.getWorkspace().getViewId(66), 66,147);
            c.createView(gw2, 217);

            File f=new File(HELPFILE);
            MyUtils.writeFile(f.getPath(),"HINT: Select a part of the text in the text view to the right with the mouse, "+
                    "right click on it, select Edit->New view from the menu: you have obtained "+
                    "the part in the SM where this text is stored.");

            // The help-file node is added under the user root. Its entry is the node id the file
            // view is opened on, and its position is set relative to the user root.
            SimpleSem s=(SimpleSem)sess.addSem(new SemTemplate(userRoot,"helpFile",new ExternalFile(f)));
            sess.getWorkspace().setNodePositionRatio(userRoot,s,new Point2D.Double(-1.5, -0.7));

            FileView fw=new FileView(sess,sess.getWorkspace().getViewId(s.getEntry()),s.getEntry());
            c.createView(fw, 148);

            ExternalTimer tim=new ExternalTimer(1000);
            s=(SimpleSem)sess.addSem(new SemTemplate(userRoot,"currentTime",tim));
            // The listener and start are applied to the timer object the session returns for the
            // new node, not to the local instance passed into the template.
            tim=(ExternalTimer)sess.getExternal(s.getEntry());
            tim.addExternalObjectListener(sess);
            tim.start();
            sess.getWorkspace().setNodePositionRatio(userRoot,s,new Point2D.Double(0.7, -0.7));

            JFrame frame=new JFrame();

            frame.setContentPane(editor);

            frame.setSize(MyUtils.getScreenSize());
            MyUtils.centerOnScreen(frame);
            frame.setVisible(true);
            // The frame sets no default close operation, so this listener is what ends the
            // program. It deletes the help file first so that no copy is left behind.
            frame.addWindowListener(
                new WindowAdapter(){
                    @Override
                    public void windowClosing(WindowEvent e){
                        f.delete();
                        System.exit(0);
                    }
                }
            );
            Profiler.stop("total");
            Profiler.showResults();
        } catch (Exception ex) {
            // Any setup failure is logged at SEVERE with no message, and the windows created so
            // far stay open.
            Logger.getLogger(TextViewTest.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
