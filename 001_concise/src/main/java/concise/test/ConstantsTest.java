/*
 * Opens a session, reads the session constants from SessionConstants_EN.cnc in the configured data
 * directory, and stores the ids of two language codes, three authorities and one constant in the
 * public static fields. It then prints one Java assignment line of the form
 * NAME=sc.getConstantId("NAME"); for each constant read, built from that constant's id name.
 */
package concise.test;

import concise.core.Config;
import concise.session.Session;
import concise.session.SessionConstant;
import concise.session.SessionConstants;

import tools.MyUtils;

public class ConstantsTest {

    /**
     * Filled only by main from the constants file; until main has run, these fields hold 0.
     */
    public static int LCODE_ENGLISH;
    public static int LCODE_GERMAN;
    public static int AUTH_SYSTEM;
    public static int CONCISE_TYPES;
    public static int BASIC_TYPES;
    public static int CONCISE_SECRETARY;
    
    public static void main(String[] args) {
        try {
            Session sess = Session.newInstance("Matilde","testUser","nopass");
            String fname = Config.getDataDir()+MyUtils.getFileSep();
            SessionConstants sc = SessionConstants.read(sess,fname+"SessionConstants_EN.cnc");
            LCODE_ENGLISH = sc.getLanguageId("LCODE_ENGLISH");
            LCODE_GERMAN = sc.getLanguageId("LCODE_GERMAN");
            AUTH_SYSTEM = sc.getAuthorityId("AUTH_SYSTEM");
            CONCISE_TYPES = sc.getAuthorityId("CONCISE_TYPES");
            BASIC_TYPES = sc.getAuthorityId("BASIC_TYPES");
            CONCISE_SECRETARY = sc.getConstantId("CONCISE_SECRETARY");
            
            for(SessionConstant c : sc) System.out.println(c.getObjectIdName()+"=sc.getConstantId(\""+c.getObjectIdName()+"\");");
            System.exit(0);
            System.out.println(sc.getConstant(CONCISE_SECRETARY, LCODE_ENGLISH, AUTH_SYSTEM));
            System.out.println(sc.getConstant(CONCISE_SECRETARY, LCODE_GERMAN, AUTH_SYSTEM));
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }
}
