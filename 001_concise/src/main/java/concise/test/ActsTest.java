package concise.test;

import concise.CodeSheetExecuter;
import concise.core.Config;
import concise.session.Session;

import tools.MyUtils;

/**
 * A very specialized class to write test SheetActs from within java.
 * Hardcoded input files from the sheets folder of the project data dir:
 * 
 *    0: ActTest.cnr
 *    1: ActTestMatrix.cnr
 *    2: ActTest2.cnr
 *    3: ActTestFunctions.cnr
 *    4: ActTestLoop.cnr
 *    5: ActTestReturn.cnr
 *    6: ActTestGoto.cnr
 *    7: ActTestInput.cnr
 *    8: ActTestFunctionGoto.cnr
 *    9: ActTestSet.cnr
 *   10: ActTestSupervise.cnr
 *   11: ActTestSupervise2.cnr
 *   12: ActTestAsk.cnr
 *   13: ActTestShellComm.cnr
 *   14: ActTestMatlabComm.cnr
 * 
 * TEST selects one of these files; an index beyond the list runs all of them.
 * 
 */
public class ActsTest {

    /**
     * Ends with a file separator, so each entry in INFILES only appends a bare file name.
     */
    private static final String ROOTDIR = Config.getProjectDataDir()+MyUtils.getFileSep()+"sheets"+MyUtils.getFileSep();
    private static final String[] INFILES = {ROOTDIR+"ActTest.cnr", ROOTDIR+"ActTestMatrix.cnr",
                                             ROOTDIR+"ActTest2.cnr", ROOTDIR+"ActTestFunctions.cnr", 
                                             ROOTDIR+"ActTestLoop.cnr", ROOTDIR+"ActTestReturn.cnr", 
                                             ROOTDIR+"ActTestGoto.cnr", ROOTDIR+"ActTestInput.cnr",
                                             ROOTDIR+"ActTestFunctionGoto.cnr", ROOTDIR+"ActTestSet.cnr", 
                                             ROOTDIR+"ActTestSupervise.cnr", ROOTDIR+"ActTestSupervise2.cnr", 
                                             ROOTDIR+"ActTestAsk.cnr", ROOTDIR+"ActTestShellComm.cnr",
                                             ROOTDIR+"ActTestMatlabComm.cnr"};
    
    /**
     * Index into INFILES. 14 selects ActTestMatlabComm.cnr, and any value of 15 or more runs every
     * file in list order.
     */
    private static final int TEST = 14;
    private static final boolean EXECUTE = true; //determines wether the test shall be executed as well
    
    public static void main(String[] args) {
        try {
            System.out.println("****** INITIALIZE SESSION ******");
            String userName = "testUser";
            Session sess = Session.newInstance("Matilde", userName, "nopass");
            String[] files;
            // Only an index past the end selects all files. A negative TEST is not caught here and
            // would fail on the array access.
            if(TEST>=INFILES.length) {
                files = INFILES;
            } else files = new String[]{INFILES[TEST]};
            // EXECUTE is passed as the last argument and decides whether the sheets are executed
            // as well.
            CodeSheetExecuter.execute(sess, files, true, EXECUTE);            
            int userRoot = sess.getUser().getRootId();
            sess.addSem(userRoot, 290, sess.getWorkspace().getRuntimeEnvironmentId());            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
