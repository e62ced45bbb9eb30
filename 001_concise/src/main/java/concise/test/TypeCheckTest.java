/*
 * Loads a compressed record document into a session and adds it under the user root. It prints the
 * TextDocument type system and the subtypes of two of its types. It then starts a TypeChecker on
 * node 66 with the ViewInfo type system and prints its output and the subtypes of CatVarRec.
 */
package concise.test;

import concise.core.Config;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.TypeChecker;
import concise.types.system.TypeSystem;

import tools.MyUtils;

public class TypeCheckTest {

    public static void main(String[] args) {
        try {
            Session sess = Session.newInstance("Matilde", "testUser", "nopass");
            int userRoot = sess.getUser().getRootId();
            RecordSheet rs = sess.readRecordSheet(Config.getDataDir() + MyUtils.getFileSep() + "con2.cnr.bz2");
            
            // The id of the name testRecord is looked up first because sess.add needs it to attach
            // the sheet.
            int rootId = sess.getNameId("testRecord");
            

            sess.add(rs, userRoot, rootId);

            TypeSystem textDocumentTS = sess.getTypeSystem("TextDocument");

            System.out.println(textDocumentTS);

            String[] subTypes = {"refItem", "term"};

            for (String st : subTypes) {
                System.out.println("Subtypes of '" + st + "':" + textDocumentTS.getTypeDef(st).getSubTypes(textDocumentTS));
            }
            TypeChecker tc = new TypeChecker(sess, rootId, textDocumentTS);
            
            TypeSystem viewInfoTS = sess.getTypeSystem("ViewInfo");

            tc = new TypeChecker(sess, rootId, textDocumentTS);
            tc = new TypeChecker(sess, 66, viewInfoTS);
            // Only the checker built on the line above is started; its getOutput result is printed
            // next.
            tc.start();
            
            System.out.println(tc.getOutput());
            subTypes = new String[]{"CatVarRec"};

            for (String st : subTypes) {
                System.out.println("Subtypes of '" + st + "':" + viewInfoTS.getTypeDef(st).getSubTypes(viewInfoTS));
            }
            viewInfoTS.getTypeDef("FunArgs");
            // Explicit exit ends the program once all output has been printed; after an exception,
            // only the stack trace is printed.
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
