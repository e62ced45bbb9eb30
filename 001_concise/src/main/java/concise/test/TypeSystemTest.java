/*
 * Exercises the type-system round trip inside a live session. It opens a session and a graph view
 * on the user's root node, sets two user config flags, and parses an inline type definition and a
 * type sheet file. Then it moves one type system through read, add to session, export, fetch by
 * name, export, re-read and export again. After that it looks up two usages on one target, and
 * finally reads two more sheet files. The private helper does the same chain for sheet files that
 * first go through a record sheet.
 */
package concise.test;

import concise.core.ConciseException;
import concise.core.graph.SemNode;
import concise.core.memory.SemTemplate;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.external.values.ExternalBoolean;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;
import concise.types.usage.Usage;
import concise.types.usage.UsageTarget;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.MyUtils;

public class TypeSystemTest {

   static final String typeDefString = "act:\n    atomic> resume, return\n"
                                   +  "    union> goto, do\n"
                                   +  "    set, get, new, getNew, getNamed\n"
                                   +  "    identical, not\n"
                                   +  "    print, convert, vcopy\n"
                                   + "    forAllFields\n"
                                   + "    askSupervisor, supervise\n"
                                   + "    parameterizedAct, withArguments\n"
                                   ;



    /**
     * @param args the command line arguments
     */
   
    public static void main(String[] args) {
        try {
             
             //load session:
             String userName = "testUser";
             
             // All later steps need this session, since every read, add and lookup below goes
             // through it.
             Session sess = Session.newInstance("Matilde",userName,"nopass");
             
             int userRoot = sess.getUser().getRootId();
             
             Editor editor = sess.getEditor();
             EditorViewContainer c = editor.createNewViewContainer(userRoot);
             // The cast throws ClassCastException if the main view is of another kind; the outer
             // catch then logs it.
             GraphView gw = (GraphView) c.getMainView();
             gw.getViewId();
             
             sess.getUser().storeConfigData(207,new ExternalBoolean(true));
             sess.getUser().storeConfigData(208,new ExternalBoolean(true));


           // Inner guard: a failure anywhere in the round trip is only printed, so the active-node
           // step and the circle test still run.
           try{
               // Parses the string in memory with an empty second argument, before any file is
               // touched.
               TypeDef td = TypeSheetParser.parseTypeDef(typeDefString,"");

               System.out.println(td);

               String[] arr = MyUtils.readFile("C:\\Work\\Java\\Projects\\Concise\\data\\sheets\\ElementaryActs.cnt");

               // Rejoins the file's lines with a newline after each one, e.g. {"a","b"} gives
               // "a\nb\n", so the parser sees the original line breaks.
               String sheet = "";
               for (String s : arr) {
                     sheet += s + "\n";
               }

               System.out.println("****************");

               TypeSystem ts = TypeSheetParser.parseTypeSystem(sheet,sess);

               System.out.println(ts.getName()+" read.");
               System.out.println("****************");


               String expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\TypeTest.cnt";
               ts = TypeSystem.readTypeSystem(expFile, sess);

               sess.add(ts,49);
               
               System.out.println("The type system '" + ts.getName() + "' read from: " + expFile);
               System.out.println("****************");
               
               // The save path is built from the name read out of the file, so a different sheet
               // name gives a different output file.
               expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + ts.getName() + "_save.cnt";

               ts.export(expFile,false);
               System.out.println("The type system '" + ts.getName() + "' save to: " + expFile+".");
               System.out.println("****************");

               sess.add(ts,49);
               
               System.out.println("The type system '" + ts.getName() + "' added to the sm.");
               System.out.println("****************");
               
               // Looks up the literal name "TypeTest", not ts.getName(), so the steps after this
               // use whatever the session holds under that name.
               ts = sess.getTypeSystem("TypeTest");

               expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + ts.getName() + "_export.cnt";
               ts.export(expFile,false);
               System.out.println("Type system '" + ts.getName() + "' retieved from the sm and exported to: " + expFile);
               System.out.println("****************");

               // Re-reads the file that was just exported, which checks that export output parses
               // again.
               ts = TypeSystem.readTypeSystem(expFile, sess);
               System.out.println("The exported type system '" + ts.getName() + "' read from: " + expFile);
               System.out.println("****************");

               expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + ts.getName() + "Test_export_save.cnt";
               ts.export(expFile,false);
               System.out.println("The exported type system '" + ts.getName() + "' saved to: " + expFile);
               System.out.println("****************");

               //getting a type:

               ArrayList<UsageTarget> targets = ts.getAllTargets();

               UsageTarget ut;
               // Takes the fourth target; with fewer than four, get throws
               // IndexOutOfBoundsException and the inner catch prints it.
               ut = targets.get(3);

               System.out.println("Scanning usage target:" + ut.getTargetString());

               String typeDefname = "formulaDef";

               System.out.println("Getting the usage link:" + typeDefname);
               // getUsage can return null here, so each lookup is checked before printing.
               Usage ul = ut.getUsage(typeDefname);
               if (ul != null) {
                  System.out.println(ul.toString());
               }
               typeDefname = "constructor";

               System.out.println("Getting the usage link:" + typeDefname);
               ul = ut.getUsage(typeDefname);
               if (ul != null) {
                  System.out.println(ul.toString());
               }

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            
           //set the active node:
           gw.setActiveNode(gw.getGraph().findNode(userRoot), true, true);
           
           System.out.println("****************");

        

            System.out.println("*************");
            System.out.println("*CIRCLE TEST*");
 
            String expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\Circ1.cnt";
            // Each read's result is overwritten and not used, so the test passes if both reads
            // complete without an exception.
            TypeSystem ts = TypeSystem.readTypeSystem(expFile, sess);
           
            expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\Circ2.cnt";
            ts = TypeSystem.readTypeSystem(expFile, sess);

        } catch (Exception ex) {
            // Logged with a null message, so only the exception and its stack trace show.
            Logger.getLogger(TypeSystemTest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * For each sheet file: convert it to a record sheet, read and save that sheet, register sems,
     * add it to the session, build a type system from it, then export, add, fetch back and export
     * again.
     */
    private static void getTS(Session sess, String[] sheetFileNames) throws ConciseException, ParseException, IOException{
        for (String sheetFileName: sheetFileNames) {

            try {
               // A ConciseException is printed and the loop goes on to read the .cnr file; other
               // exceptions leave the method.
               concise.types.system.TypeSheetParser.convertTypeSheetToTypeRecord(sheetFileName);
            }
            catch(ConciseException ex)
            {
               ex.printStackTrace();
            }

            //read the record sheet file created:
            sheetFileName = sheetFileName.replace(".cnt", ".cnr");
            // The path comes from replacing each ".cnt" in the name with ".cnr", e.g. "Acts.cnt"
            // becomes "Acts.cnr".
            RecordSheet rs = sess.readRecordSheet(sheetFileName);

            String name = rs.getName();
            //save it also:
            MyUtils.writeFile("C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + name + "_save.cnr", rs.toString());
            // The sem name joins a fixed prefix, the sheet name and "Import"; its value names the
            // record in the language and authority that sess.getName(13) returns.
            sess.addSem(new SemTemplate("testUser(English,System)." + name + "Import", "Record",
                                             name + "(English," + sess.getName(13) + ")"));

            rs.setNoTypeCheck(true);//turn off type check.
            sess.add(rs);

            concise.types.system.TypeSystem ts = concise.types.system.TypeSystemRecordParser.parseTypeSystemRecord(sess, sess.getNameId(name,120,13),rs.getLanguage(),rs.getAuthority());
            //save the type system created:
            String expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + name + "_save.cnt";
            ts.export(expFile, false);
            System.out.println("The exported type system '" + name + "' saved to: " + expFile);


            //add it to the sm
            sess.add(ts,49);

            //add a sem for this type system:
            sess.addSem(new SemTemplate("testUser(English,System)." + name + "Import", "System",
                                             name + "(English,System)"));




            // The Views entry for this type system is looked up by name and becomes the value of
            // the Usage sem below.
            Integer entry = sess.getEntry("Views(English,System)",name+"(English,System)");


            //add also usage for this view.
            sess.addSem(new SemTemplate("testUser(English,System)." + name + "Import", "Usage",entry));
            
             //retrieve it from the sm
            ts = sess.getTypeSystem(name);

            //save it
            expFile = "C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\" + name + "_export.cnt";
            ts.export(expFile, false);
        }

    }

    
}
