/*
 * Runs record-sheet operations against one Session in a fixed order. A textual sheet is parsed,
 * its types are resolved, and it is written to a file and added to the SM. It is then read back
 * both from that file and from the SM. A second sheet is built in code and a third is read from
 * disk, and each is written out and added. Parts of the SM are exported by numeric ids, and Swing
 * windows show the editor and record views. Every step reuses the session, its user root and the
 * auth id resolved early in main. Any exception skips all remaining steps and prints a stack
 * trace.
 */
package concise.test;

import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.editor.recordview.RecordViewPanel;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalBoolean;
import concise.external.values.ExternalString;
import concise.records.RecordRoot;
import concise.records.RecordSheet;
import concise.records.RecordUnit;
import concise.session.Session;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import tools.MyUtils;

/**
 * Test class for testing saving sheets.
 */
public class RecordTest{
    
    /**
     * Sheet text in which each "name(type)>" opens a nested unit and each "<" closes one. Values
     * that contain "<", such as x^2<25, are wrapped in [EXT]...[/EXT]. The second root, #bla, is
     * the name that the new3 values refer to.
     */
    final static String codeSheet=
        "constituent::English,BasicDefinitions\n" +
        "constituent(instance)>\n" +
        "  name.dummyNodeName(newConcept)>\n" +
        "    new(Object)>\n" +
        "      (Name)>rows\n" +
        "  < < <  name2(newConcept)>\n" +
        "    new2(String)>[EXT]\\sin{x^2}<25[/EXT]\n" +
        "    <    new3(Name)>#bla\n" +
        "< < <#bla(Name)>\n" +
        "  name(Name)>gagga\n" +
        "  <  name2(Name)>#bla\n" +
        "< <";

    /**
     * Sheet text with a dotted, qualified name in its header. It is parsed only near the end of
     * main and shown in the third window.
     */
    final static String recordSheetString=
        "Secretary(System).UserHome(System).TestRecord(CurrentUser)=testLink::English,TextDocument,CurrentUser\n"+
        "testLink(termLink)>\n"+
        "  term(term)>\n"+
        "    (token)>\n"+
        "      (WORD)>\n"+
        "        value(Name)>Let\n"+
        "  < < < <\n"+
        "  dummy(WORD)>\n"+
        "    value(UniqueString)>[EXT]dummy[/EXT]\n"+
        "  < <\n"+
        "  dummy2(bla)>\n"+
        "    value(UniqueString)>[EXT]dummy[/EXT]\n"+
        "  < <\n"+
        "  and(termLink)>\n"+
        "    term(term)>\n"+
        "      (token)>\n"+
        "        (FORMULA)>\n"+
        "          value(String)>[EXT]x^2<25[/EXT]\n"+
        "    < < < <\n"+
        "    and(termLink)>\n"+
        "      term(term)>\n"+
        "        (token)>\n"+
        "          (MARK)>\n"+
        "            value(Character)>[EXT].[/EXT] < < < < < < <";
    public static void main(String[] args){
        try{
            System.out.println("****** START ******");
            String userName="testUser";
            // userRoot is the node under which every sheet in this run is added and on which the
            // editor's main view is centred.
            Session sess=Session.newInstance("Matilde",userName, "nopass");
            int userRoot=sess.getUser().getRootId(); 

            Editor editor = sess.getEditor();
            EditorViewContainer evc=editor.createNewViewContainer(userRoot);
            // The container's main view is cast to GraphView; its view id is needed to make the
            // user root the active node.
            GraphView gw=(GraphView)evc.getMainView();
            int viewId=gw.getViewId();
            sess.getUser().storeConfigData(207,new ExternalBoolean(false));            
            sess.getWorkspace().setActiveNode(viewId,userRoot,true);
            RecordSheet rs=RecordSheet.parseRecordSheet(sess,codeSheet);
            // userAuthId and the constant 120 are passed together to every later getNameId and
            // RecordSheet.get call, so the names resolve for this user.
            int userAuthId=sess.getAuthId(userName, 120);
            System.out.println("****** TEST RECORD 1 PARSED ******");
            System.out.println(rs);

            // findTypes is run on the session, and the sheet is printed again so the output shows
            // it before and after the types are resolved.
            rs.findTypes(sess);
            System.out.println("****** UKNOWN TYPES FOUND ******");
            System.out.println(rs);

            System.out.println("****** RECORD 1 WRITTEN TO FILE ******");
            String fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\RecordTest1.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");

            System.out.println("****** RECORD 1 ADDED TO SM ******");
            // Authority and language are set on the sheet before sess.add attaches it under the
            // user root with the name testRecord.
            rs.setAuthority(userName);
            rs.setLanguage("English");
            sess.add(rs,userRoot,sess.getNameId("testRecord", 120, userAuthId));

            System.out.println("****** RECORD 1 READ FROM FILE ******");
            // Reading the file written above replaces rs, so this print can be compared with the
            // sheet parsed from codeSheet.
            rs=sess.readRecordSheet(fname);
            System.out.println(rs);


            System.out.println("****** RECORD 1 GET FROM SM ******");
            // Fetches the same sheet back from the SM by the id of its root name and the
            // BasicDefinitions type system, then writes it to a second file for comparison.
            rs=RecordSheet.get(sess,sess.getNameId("constituent", 120, userAuthId),null, "BasicDefinitions", 120, userAuthId);
            System.out.println(rs.toString(sess));

            System.out.println("****** RECORD 1 WRITTEN TO FILE ******");
            fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\RecordTest1_2.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");

            System.out.println("****** DYNAMIC CREATING RECORD 2 ******");
            // Builds in code the same shape as codeSheet. recursiveAdd is given the three units
            // that codeSheet nests as dummyNodeName, new and rows, and name2 with its new2 and
            // new3 children is added separately.
            rs=new RecordSheet("constituent2","BasicDefinitions","English","DummyAuth");
            RecordRoot rr=new RecordRoot(sess,"constituent2","instance");
            rs.addRecordRoot(rr);
            rr.recursiveAdd(new RecordUnit(sess,"Name",new ExternalName("dummyNodeName"),"concept"),
                            new RecordUnit(sess,"new",null,"?"),
                            new RecordUnit(sess,new ExternalName("rows"),"Name"));
            RecordUnit ru=new RecordUnit(sess,"name2",null,"concept");
            rr.add(ru);
            ru.add(new RecordUnit(sess,"new2",new ExternalString("x^2<25"),"String"));
            ru.add(new RecordUnit(sess,"new3",new ExternalName("#bla"),"Name"));
            // Second root #bla, matching the #bla root of codeSheet that the new3 values name.
            rr=new RecordRoot(sess,"#bla","Name");
            rs.addRecordRoot(rr);
            rr.add(new RecordUnit(sess,"new2",new ExternalName("$enter your first name"),"Name"));
            rr.add(new RecordUnit(sess,"new3",new ExternalName("#bla"),"Name"));
            System.out.println(rs);

            System.out.println("****** RECORD 2 ADDED TO SM ******");
            sess.add(rs,userRoot,sess.getNameId("testRecord2", 120, userAuthId));
            System.out.println("****** RECORD 2 GET ALL VARIABLES ******");
            // Prints the free variables of the sheet built above after it has been added.
            System.out.println(RecordSheet.getAllFreeVariables(rs));

            System.out.println("****** RECORD 2 WRITTEN TO FILE ******");
            fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\RecordTest2.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");
            System.out.println("****** RECORD 3 READ FROM FILE ******");
            rs=sess.readRecordSheet("C:\\Work\\Java\\Projects\\Concise\\data\\sheets\\ParserTest.cnr");
            System.out.println(rs);

            System.out.println("****** RECORD 3 WRITTEN TO FILE ******");
            fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\RecordTest3.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");
            System.out.println("****** RECORD 3 ADDED TO SM ******");

            // A sheet that carries handles is added by sess.add(rs) alone; otherwise it is
            // attached under the user root as testRecord4.
            if(rs.getHandles()!=null){
                sess.add(rs);
            } else {
                sess.add(rs,userRoot,sess.getNameId("testRecord4", 120, userAuthId));                
            }

            System.out.println("****** GET THE WHOLE SM AS A RECORD, WRITE TO FILE ******");
            // Fetched by numeric ids rather than by name lookup; the result is written to a file.
            rs=RecordSheet.get(sess,66,new int[]{62},"ConciseTypes",120,12);
            fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\SM.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");
            System.out.println("****** GET THE TYPE DEF OF TEXTDOCUMENT ******");
            rs=RecordSheet.get(sess,sess.getNameId("textDocument",120,219),new int[0],"TypeSystem",120,12); 
            fname="C:\\Work\\Java\\Projects\\Concise\\progs\\concise\\test\\TextDocumentDef.cnr"; 
            rs.write(fname,sess);
            System.out.println(fname+" written.");
            // Both this frame and the later ones use EXIT_ON_CLOSE, so closing any one of them
            // ends the whole program.
            JFrame f=new JFrame();
            f.add(editor);
            f.setSize(800,600);
            MyUtils.centerOnScreen(f);
            f.setVisible(true);
            f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            JFrame f2=new JFrame();
            Container c=f2.getContentPane();
            c.setLayout(new BorderLayout());
            // rs here is the TextDocument type definition fetched just above, shown in a
            // scrollable record view.
            c.add(new JScrollPane(new RecordViewPanel(sess,rs,true)));
            f2.setSize(800,600);
            MyUtils.centerOnScreen(f2);
            f2.setVisible(true);
            f2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            rs=RecordSheet.get(sess,sess.getNameId("constituent", 120, userAuthId),null,"BasicDefinitions", 120, userAuthId);
            // The third window shows the sheet parsed from recordSheetString, not wrapped in a
            // scroll pane.
            rs=RecordSheet.parseRecordSheet(sess,recordSheetString);
            System.out.println(rs);


            JFrame f3=new JFrame();
            Container c3=f3.getContentPane();
            c3.setLayout(new BorderLayout());
            c3.add(new RecordViewPanel(sess,rs,true));
            f3.setSize(800,600);
            MyUtils.centerOnScreen(f3);
            f3.setVisible(true);
            f3.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            System.out.println(rs);
        }
        catch(Exception ex){ex.printStackTrace();}
    }
}
