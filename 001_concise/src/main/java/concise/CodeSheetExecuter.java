/*
 * Loads code record sheets from .cnr files or from a string into a session, adds each one under
 * the user's root, can run it, and can show the results and the editor in a window. main turns the
 * command-line flags into the start and gui switches and a file list, creates a session and passes
 * them to execute. Both execute overloads build a list of RecordSheets and hand it to executeIt,
 * which adds, runs and displays them. Progress messages and the text of each sheet are printed to
 * standard output.
 */
package concise;

import concise.acts.parser.ActRecordParser;
import concise.acts.run.ExecutionResult;
import concise.core.ConciseException;
import concise.core.graph.SemNode;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.external.values.ExternalBoolean;
import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.Dimension;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JFrame;

import tools.MyUtils;
import tools.console.DefaultConsole;

public class CodeSheetExecuter {
    
    /**
     * Printed for -h and again after an unknown flag, just before the program exits.
     */
    private static final String USAGE = "USAGE:\n"
            +" java -cp Concise.jar concise.CodeSheetExecuter [-h] [-x] [-n] cnrfile [cnrfile2 ...]\n"
            +"  -h         display this help\n"
            +"  -x         execute the loaded code records\n"
            +"  -n         no graphical output\n"
            +"  cnrfile... one or more .cnr code record sheet files";
    
    /**
     * Flags are matched regardless of case and may appear anywhere among the file names; for
     * example, 'a.cnr -X b.cnr' loads both files and runs them. Any other argument that starts
     * with '-' prints the usage and ends the program with status 1.
     */
    public static void main(String[] args) {
        ArrayList<String> fnames = new ArrayList<String>();
        boolean start = false;
        boolean gui = true;
        for(String arg:args){
            if(arg.toLowerCase().equals("-x")){
                start = true;
            }else if(arg.toLowerCase().equals("-n")){
                gui = false;
            }else if(arg.toLowerCase().equals("-h") || arg.toLowerCase().equals("//h")){
                System.out.println(USAGE);
                System.exit(0);
            }else if(arg.startsWith("-")){
                System.out.println("Invalid flag "+arg+" found!");
                System.out.println(USAGE);
                System.exit(1);
            }else{
                // Every argument that is not a flag is taken as a file name, in the given order;
                // if there are none, the array passed on is empty, not null.
                fnames.add(arg);
            }
        }
        // A failure while creating the session or while reading, adding or running sheets prints
        // its stack trace and ends the program with status 1.
        try {
            System.out.println("****** INITIALIZE SESSION ******");
            String userName = "testUser";
            Session sess = Session.newInstance("Matilde", userName, "nopass");
            
            execute(sess,fnames.toArray(new String[fnames.size()]),start,gui);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Wraps the single file in an array, so the rules of the array form apply.
     */
    public static void execute(Session sess,String fname,boolean start,boolean gui) throws ConciseException, ParseException, IOException{
        execute(sess,new String[]{fname},start,gui);
    }
    
    /**
     * Every file is read before any sheet is added, so one unreadable file throws before the
     * session changes. A null array throws ConciseException; an empty one adds nothing but still
     * opens the editor window when gui is set.
     */
    public static void execute(Session sess,String[] fnames,boolean start,boolean gui) throws ConciseException, ParseException, IOException{
        ArrayList<RecordSheet> sheets = new ArrayList<RecordSheet>();
        if(fnames!=null){
            for(String fname:fnames){
                RecordSheet rs = sess.readRecordSheet(fname);
                sheets.add(rs);
                System.out.println("****** CODE SHEET RECORD '"+rs.getName()+"' READ ******");
                System.out.println(rs);                
            }
            executeIt(sess,sheets,start,gui);
        }else{
            throw new ConciseException("No input file was given");
        }
    }
    
    /**
     * Parses the sheet from text instead of a file and always uses graphical output.
     */
    public static void execute(Session sess,String codeRecordString,boolean start)throws ConciseException, ParseException, IOException{
        RecordSheet rs = RecordSheet.parseRecordSheet(sess,codeRecordString);
        System.out.println("****** CODE SHEET RECORD '"+rs.getName()+"' PARSED ******");
        System.out.println(rs);
        ArrayList<RecordSheet> sheets = new ArrayList<RecordSheet>();
        sheets.add(rs);
        executeIt(sess,sheets,start,true);
    }
    
    /**
     * Sheets are handled in order. For each one, the authority is set to the session user and the
     * language to English, the name id for the sheet name is looked up, the sheet is added under
     * the user root at that id, and its act records are corrected. Only after that, and only if
     * start is set, is it run from that id. A run that is not ok prints its exception and the loop
     * moves on, so later sheets are still added and run.
     */
    private static void executeIt(Session sess, ArrayList<RecordSheet> sheets, boolean start, boolean gui)throws ConciseException {
        int userRoot = sess.getUser().getRootId();
        String userName = sess.getUser().getUserName();
        int userAuthId = sess.getAuthId(userName, 120);
        for(RecordSheet rs:sheets){
            System.out.println("****** RECORD OF THE CODE SHEET '"+rs.getName()+"' ADDED TO THE SM ******");
            rs.setAuthority(userName);
            rs.setLanguage("English");
            int rootId = sess.getNameId(rs.getName(),120,userAuthId);
            sess.add(rs,userRoot,rootId);
            ActRecordParser.correctActRecord(sess,rootId,rs.getLanguage(),rs.getAuthority());
            if(start){
                System.out.println("****** EXECUTING CODE ******");
                ExecutionResult ret = sess.getRuntimeEnvironment().execute(rootId,new DefaultConsole());
                if(ret.isOk()){
                    System.out.println("****** EXECUTION FINISED ******");
                }else{
                    ret.getException().printStackTrace();
                    System.out.println("****** EXECUTION TERMINATED ******");
                }
                System.out.println(sess.getRuntimeEnvironment());
                // One 600 by 600 results window is opened for each sheet that was run.
                if(gui){
                    ExecutionResult.showResults(sess,ret,new Dimension(600,600),false);
                }
            }
        }
        // After all sheets are handled, the editor is shown in its own frame, centred on the user
        // root; the main view of the new container must be a GraphView, or the cast throws.
        if(gui){
            JFrame f = new JFrame();
            Editor editor = sess.getEditor();
            EditorViewContainer evc = editor.createNewViewContainer(userRoot);
            GraphView gw = (GraphView)evc.getMainView();
            // switch off user config option 207 before showing the graph
            sess.getUser().storeConfigData(207, new ExternalBoolean(false));
            // Place the root and only its children visible
            gw.setActiveNode(gw.getGraph().findNode(userRoot),true,true);
            f.add(editor);
            f.setSize(800,600);
            MyUtils.centerOnScreen(f);
            f.setVisible(true);
            // Closing this frame ends the whole JVM, including any open results windows.
            f.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        }
    }
    
}
