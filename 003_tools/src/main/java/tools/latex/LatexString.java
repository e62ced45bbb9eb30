package tools.latex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import tools.MyUtils;

/**
 *
 * This class represents a string encoding with Latex restriction
 * 
 *
 */
public class LatexString implements LatexContent {
    
    /**
     * This table is shared by all instances. Row 0 holds originals and row 1 holds replacements;
     * it is null until loaded.
     */
    private static String[][] REPTAB;
        
    /**
     * Entries before this index apply to plain text, and entries from it on apply to math mode. It
     * is not reset on reload, so without a marker line the previous value remains.
     */
    private static int mathind = 0;
    
    /**
     *
     * Initialize table to perform the replacement of characters for legal
     * usage in Latex.
     * 
     *
     * @param in the stream referencing the file linking original string/character with
     *           corresponding Latex True Type String
     * @throws IOException the an error happen during file reading/checking.
     */
    public static void loadReplacementTable(InputStream in) throws IOException {
        // The table is emptied first, so a failed load leaves it empty, not null. Text then passes
        // unchanged, with no warning.
        REPTAB = new String[0][0];
        String[] tab = MyUtils.readFile(in);
        ArrayList<String> orig = new ArrayList<>();
        ArrayList<String> rep = new ArrayList<>();
        // The first three lines are skipped as a header.
        int i = 3;
        while(i < tab.length) {
            if(tab[i].contains("* Math mode")) {
                mathind = orig.size();
            } else if(!tab[i].isEmpty() && tab[i].charAt(0) != '*') {            
                // Adjacent '=' characters collapse, so an original or replacement that is empty or
                // contains '=' gives a token count other than 2 and fails the load.
                StringTokenizer tok = new StringTokenizer(tab[i],"=");
                if(tok.countTokens()==2) {
                    orig.add(tok.nextToken());  
                    rep.add(tok.nextToken());                    
                } else {
                   throw new IOException("The LaTex replacement table file has wrong format!");
                }
            }
            i++;
        }
        if(orig.isEmpty() && rep.isEmpty()) {
           throw new IOException("The LaTex replacement table file is empty!");
        }
        // Both lists grow together, so they always have the same size.
        REPTAB = new String[2][orig.size()];
        for(i = 0; i < orig.size(); i++) {
            REPTAB[0][i]=orig.get(i);
            REPTAB[1][i]=rep.get(i);
        }
    }
    
    private String s;

    /**
     *
     * Performs the replacement of characters for legal
     * usage in Latex of the given string.
     * 
     *
     * @param s the string to convert.
     */
    public LatexString(String s) {
        this(s,true);
    }

    /**
     *
     * Performs the replacement of characters for legal
     * usage in Latex of the given string.
     * 
     *
     * @param s the string to convert.
     * @param check if false does not perform the replacement of characters.
     */
    public LatexString(String s, boolean check) {
        // Passing false skips replacement, for text that is already valid LaTeX.
        if(check) {
            checkRepTab();
            this.s=correctString(s);
        } else {
            this.s=s;
        }
    }

    /**
     *
     * Performs the replacement of characters for legal
     * usage in Latex of the given file input stream.
     * 
     *
     * @param in the stream of the text to convert.
     * @param noreplace if true does not perform the replacement of characters.
     */
    public LatexString(InputStream in, boolean noreplace) {
        try {
            String[] arr = MyUtils.readFile(in);
            String st = "";
            for(int i = 0; i < arr.length; i++) {
                // Every line, including the last, ends with "\n".
                st += arr[i]+"\n";
            }  
            // The flag is the reverse of the check flag in the other constructor: true here means
            // no replacement.
            if(noreplace) {
                s = st;
            } else {
                checkRepTab();
                s = correctString(st);   
            }

        } catch (IOException ex) {
            // An unreadable stream produces this bold notice in the document instead of an
            // exception.
            s = "{\\bf Input file missing!}";
        }
    }

    /**
     *
     * Prints warning about that there is not table for replacing characters.
     * 
     * 
     */
    private void checkRepTab() {
        if(REPTAB == null) {
            System.err.println("Warning: no LaTex replacement table file loaded!");
            System.err.println("LaTex outputs may have a wrong format!");
        }
    }
    
    /**
     *
     * Performs the replacement of characters for legal usage in Latex of the given string.
     * 
     *
     * @param data the string where perform replacement.
     * @return the string with replacement performed, using the math mode entries for formulas
     */
    private String correctString(String data) {
        // Null data throws NullPointerException. Empty data, or a missing or empty table, returns
        // the data unchanged.
        if(data.length()==0 || REPTAB == null || REPTAB.length == 0) return data;
        // Math mode applies only when the whole string starts and ends with '$'. A lone "$" also
        // qualifies, while "a $x$ b" is treated as plain text.
        if(data.charAt(0) == '$' && data.charAt(data.length()-1) == '$') {
            for(int i = mathind; i < REPTAB[0].length; i++) {
                // Entries apply in file order, each to the previous result, so a later key can
                // match text inserted by an earlier replacement.
                data = data.replace(REPTAB[0][i],REPTAB[1][i]);
            }
        } else {
            for(int i = 0; i < mathind; i++) {
                String key = REPTAB[0][i];
                if(key.equals("\\t")) {
                    key = "\t";
                } else if(key.equals("\\n")) {
                    key = "\n";
                } else if(key.equals("\\b")) {
                    key = "\b";
                } else if(key.startsWith("\\u")) {
                    key = ""+((char)Integer.valueOf(key.substring(2), 16).intValue());
                } 
                data = data.replace(key,REPTAB[1][i]);
            }
        }      
        return data;
    }

    /**
     *
     * Returns the Latex character replacement table, if loaded.
     * 
     *
     * @return the Latex character replacement table, if loaded.
     */
    public static String[][] getReplacementTable() {
        // This returns the shared array itself, so changes to it affect all later conversions.
        return REPTAB;
    }

    /**
     *
     * Returns a String already formatted for Latex legal usage.
     * 
     *
     * @return a String already formatted for Latex legal usage.
     */
    @Override
    public String toString() {
        return s;
    }
    
    /**
     *
     * Returns a String encoding this object.
     * 
     *
     * @return a String already formatted for Latex legal usage.
     */
    @Override
    public String getLatexText(LatexOutputInfo lfi) {
        return s;
    }

    
}
