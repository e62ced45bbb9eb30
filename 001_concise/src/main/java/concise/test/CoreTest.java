/*
 * Exercises the core data structures in sequence. An ExternalTable of names is filled, saved,
 * discarded and reloaded from CTable_CoreTest.txt. Templates are then added to the session's
 * semantic memory, which is saved, reloaded into a separate memory and then overwritten with an
 * empty one in SMemory_CoreTest.txt. A second set of templates forms a small record, from which a
 * SemanticGraph is built and its depth and node counts are printed. Finally both files are saved
 * again and the session's editor is shown in a window.
 */
package concise.test;

import concise.core.ConciseException;
import concise.core.graph.SemanticGraph;
import concise.core.memory.SemTemplate;
import concise.core.memory.SemanticMemory;
import concise.core.memory.SimpleSem;
import concise.external.ExternalTable;
import concise.session.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import tools.MyUtils;

/**
 * A small test class to test basic operation
 * of the core datastructures: ExternalTable,
 * SemanticMemory, and the SemanticGraph.
 * 
 */
public class CoreTest {
 
    private static JTabbedPane tp;
    
    private static final String DATADIR = "data";
    private static final String CTFILENAME = "CTable_CoreTest.txt";
    private static final String SMFILENAME = "SMemory_CoreTest.txt";

    
    public static void main(String[] args) {
     
        try {
            // Resolves to the data folder under the working directory and ends in a separator, so
            // the file names below can be appended directly.
            String dataDir = MyUtils.getWorkingDir()+MyUtils.getFileSep()+DATADIR+MyUtils.getFileSep();
            String ctFname = dataDir+CTFILENAME;
            String smFname = dataDir+SMFILENAME;
            ExternalTable ct = new ExternalTable();
            // The empty table is written once before any names are added; the save after the
            // lookups overwrites this file.
            ct.save(ctFname);
            
            System.out.println("*********************");
            System.out.println("**** CONSTANTS ******");
            System.out.println("*********************");
            
            ct.putName("SUPERTYPE");
            ct.putName("TYPEDEC");
            ct.putName("TEMPLATE");
            ct.putName("INSTANCE");
            System.out.println(ct.toString(false));
            System.out.println("Id of INSTANCE is "+ct.getNameId("INSTANCE"));
            System.out.println("String with id=-1840260843 is "+ct.getName(-1840260843));
            // BLA is never added, so this line shows the lookup result for an unknown name.
            System.out.println("Id of BLA is "+ct.getNameId("BLA"));
            System.out.println("String with id=33 is "+ct.getName(33));        
            ct.save(ctFname);
            System.out.println("Constants Table saved.");
            // Replacing ct with an empty table and then constructing one from ctFname shows that
            // the printed names come back from the file alone.
            ct = new ExternalTable();
            System.out.println("Constants Table destroyed.");
            System.out.println(ct.toString(false));
            ct = new ExternalTable(ctFname);
            System.out.println("Constants Table reloaded.");
            System.out.println(ct.toString(false));
             
            Session cs = Session.newInstance("Matilde","testUser","nopass");
            SemanticMemory sm = cs.getSemanticMemory();
            System.out.println("*********************");
            System.out.println("******* SEM *********");
            System.out.println("*********************");
            // The templates share names: c links sem1 to sem2, f links sem2 to sem3, and sem3 ends
            // in a, the first name of sem1.
            SemTemplate sem1 = new SemTemplate("a","b","c");
            System.out.println("Sem 1:"+sem1);
            SemTemplate sem2 = new SemTemplate("c","e","f");
            System.out.println("Sem 2:"+sem2);
            SemTemplate sem3 = new SemTemplate("f","b","a");
            System.out.println("Sem 3:"+sem3);
            
            System.out.println("*********************");
            System.out.println("** SEMANTIC MEMORY **");
            System.out.println("*********************");
            sm.save(smFname);
            cs.addSem(sem1);
            cs.addSem(sem2);
            cs.addSem(sem3);
            sm.save(smFname);
            System.out.println(sm.toString(0));
            System.out.println(sm.toString(1));
            System.out.println("Semantic Memory saved.");
            // Until it is reset to the session's memory below, sm refers to a new SemanticMemory,
            // not the session's. reload fills it from the file saved above.
            sm = new SemanticMemory();
            System.out.println("Semantic Memory destroyed.");
            System.out.println(sm.toString(0));
            sm.reload(smFname);
            System.out.println("Semantic Memory reloaded.");
            System.out.println(sm.toString(0));
            // An empty memory is written over smFname, so the three saved sems are gone from the
            // file until the session's memory is saved at the end.
            sm = new SemanticMemory();
            sm.save(smFname);
            System.out.println("Semantic Memory destroyed and saved.");
            sm = cs.getSemanticMemory();
            // $h gets RHS 12, LHS term_lhs and OP EQUAL; term_lhs, which is also the LHS value,
            // gets entries 1 to 7, 2 to 5 and OP PLUS.
            SemTemplate s1 = new SemTemplate("$h","RHS","12");
            SemTemplate s2 = new SemTemplate("$h","LHS","term_lhs");
            SemTemplate s3 = new SemTemplate("$h","OP","EQUAL");
            SemTemplate s4 = new SemTemplate("term_lhs","1","7");
            SemTemplate s5 = new SemTemplate("term_lhs","2","5");
            SemTemplate s6 = new SemTemplate("term_lhs","OP","PLUS");
            // Only the result of adding s1 is kept, and its handle is the root of the semantic
            // graph built below; the cast throws ClassCastException if addSem returns another kind
            // of sem.
            SimpleSem root = (SimpleSem)cs.addSem(s1);
            cs.addSem(s2);
            cs.addSem(s3);
            cs.addSem(s4);
            cs.addSem(s5);
            cs.addSem(s6);
            System.out.println(sm.toString(1));
            System.out.print("All handle names:");
            for(String s : cs.getAllHandleNames()) {
                System.out.print(s+", ");
            }
            System.out.print("\nAll field names:");
            for(String s : cs.getAllFieldNames()) {
                System.out.print(s+", ");
            }
            System.out.print("\nAll record names:");
            for(String s : cs.getAllEntryNames()) {
                System.out.print(s+", ");
            }
            System.out.print("\n");
            System.out.println("********************");
            System.out.println("** SEMANTIC GRAPH **");
            System.out.println("********************");
            System.out.println("Creating full semantic graph from the semantic memory:");
            SemanticGraph sg = new SemanticGraph(root.getHandle(),sm.getRecord(root.getHandle()));
            System.out.println(sg);
            System.out.println("Maximal graph depth:"+sg.getMaxDepth());
            System.out.println("Added all existing sems again and the a,c,b... sems to the full graph:");
            System.out.println(sg);
            System.out.println("Maximal graph depth:"+sg.getMaxDepth());
            System.out.print("Node count:");
            // Casting through the raw ArrayList lets the counter be read as ArrayList<Integer>;
            // each element is unboxed to int, and a non-Integer element would throw
            // ClassCastException.
            for(int c : (ArrayList<Integer>)(ArrayList)sg.getNodeCounter()) {
                System.out.print(c+",");
            }
            System.out.println("\n");
            
            cs.addSem(sem1);
            cs.addSem(sem2);
            cs.addSem(sem3);
            sg = new SemanticGraph(root.getHandle(),sm.getRecord(root.getHandle()));
            
            ct.save(ctFname);
            sm.save(smFname);
            
            // main returns once the frame is shown; the visible window keeps the program running.
            JFrame f = new JFrame();
            f.add(cs.getEditor());
            f.setSize(800,600);
            MyUtils.centerOnScreen(f);
            f.setVisible(true);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(CoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ConciseException ex) {
            Logger.getLogger(CoreTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CoreTest.class.getName()).log(Level.SEVERE, null, ex);
        }     
    }
}
