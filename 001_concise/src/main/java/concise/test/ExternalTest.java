/*
 * Opens a session and exercises the external value classes: equality and hash codes of two colors,
 * and conversion between string and integer values. It then runs serialize-and-parse round trips
 * of the session's external table in both modes, of its semantic memory and of the whole session,
 * each time re-serializing the parsed result and comparing it with the first string. Finally it
 * prints the dictionary entries returned by getAll(3).
 */
package concise.test;

import concise.core.ConciseException;
import concise.core.memory.SemanticMemory;
import concise.external.ExternalConversionException;
import concise.external.ExternalConverters;
import concise.external.ExternalTable;
import concise.external.objects.ExternalColor;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalString;
import concise.session.DictionaryEntry;
import concise.session.Session;

import java.awt.Color;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalTest {

    public static void main(String[] args) {
        Session sess = null;
        try {
            // If no session can be created, the error is logged and the program exits with a failure status.
            sess = Session.newInstance("Matilde","demoUser","ttt");
        } catch(ConciseException ex) {
            Logger.getLogger(ExternalTest.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }
        try {
            // Loading the class by name runs its static initialization before the tests below; if
            // the class is absent, the error is only logged and the run goes on.
            Class.forName("concise.external.objects.ExternalUniqueString");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ExternalTest.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        ExternalColor c = new ExternalColor(Color.BLUE);
        ExternalColor c2 = new ExternalColor(Color.RED);
        System.out.println(c.equals(c2)+", hash1="+c.hashCode()+", hash2="+c2.hashCode());
        
        try {        
            // Both conversions share one try, so if the first throws, the second is not attempted.
            System.out.println(ExternalConverters.convert(new ExternalString("334"),ExternalInteger.class));
            System.out.println(ExternalConverters.convert(new ExternalInteger(44),ExternalString.class));
        } catch (ExternalConversionException ex) {
            Logger.getLogger(ExternalTest.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        try {
            String ser = sess.getExternalValues().serialize(true);
            // In the true mode the whole strings must match; the false mode below is compared only
            // by length, so differently ordered content of equal length still passes.
            System.out.println("External (idfirst) parsing passed:"+ser.equals(ExternalTable.create(ser,true).serialize(true)));
            ser = sess.getExternalValues().serialize(false);
            System.out.println("External (objfirst) parsing passed:"+(ser.length() == ExternalTable.create(ser,false).serialize(false).length()));
            ser = sess.getSemanticMemory().serialize();
            System.out.println("SM parsing passed:"+ser.equals(SemanticMemory.create(ser).serialize()));
            ser = sess.serialize();
            String ser2 = Session.deserialize(ser).serialize();
            boolean pass = ser.length() == ser2.length();
            System.out.println("Session parsing passed:"+pass);
            // The session check also compares lengths only; when they differ, i stops at the first
            // differing index, e.g. "abcX" against "abcY" gives i=3, reported as position 4, and
            // up to 50 characters on each side are printed from both strings.
            if(!pass) {
                int i=0;
                while(i<Math.min(ser.length(),ser2.length())&&ser.charAt(i)==ser2.charAt(i)) i++;
                System.err.println("Mismatch at position "+(i+1)+":\n..."+ser.substring(Math.max(0, i-50),Math.min(ser.length(), i+1))+"(<--here)"+ser.substring(Math.min(ser.length(), i+1),Math.min(ser.length(), i+50))
                +"\n..."+ser2.substring(Math.max(0, i-50),Math.min(ser2.length(), i+1))+"(<--and here)"+ser2.substring(Math.min(ser2.length(), i+1),Math.min(ser2.length(), i+50)));
            }
            ArrayList<DictionaryEntry> entries = Session.getInstance().getDictionary().getAll(3);
            for(DictionaryEntry e : entries) {
                System.out.println(e);
            }
        } catch (Exception ex) {
            Logger.getLogger(ExternalTest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
