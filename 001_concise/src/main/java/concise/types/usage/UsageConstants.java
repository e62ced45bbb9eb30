/*
 * Holds the characters of the usage-string syntax that UsageTokenArray.parse reads. A '&' begins a
 * special sequence and a '#' begins a command, and the character after the prefix picks the token.
 * Some constants share a character, for example S_BEGINBLOCK and S_ONCE_START, or C_LITVAR and
 * COMMAND. The meaning of such a character therefore depends on the prefix before it.
 */
package concise.types.usage;

public class UsageConstants {

    /**
     * After SPECIAL, parse reads a single digit n as n literal '&' characters, so "&2" yields two
     * and "&0" yields none.
     */
    public static final char SPECIAL = '&'; 


    public static final char S_BEGINBLOCK = '(';
    public static final char S_ENDBLOCK = ')';
    public static final char S_SEPARATOR = ',';
    
    public static final char S_OR = '|';
    public static final char S_OPTIONAL_START = '[';
    public static final char S_OPTIONAL_END = ']';
    public static final char S_ONCE_START = '(';  
    public static final char S_ONCE_END = ')'; 
    public static final char S_ANYTIMES_START = '{';     
    public static final char S_ANYTIMES_END = '}';     
    public static final char S_MULTIPLE_START = '<';
    public static final char S_MULTIPLE_END = '>';
    public static final char S_SUBST_START = '"';
    public static final char S_SUBST_END = '"';
    public static final char S_MAXIMAL = '+';
    
    public static final char S_EXPECT = 'E';
    public static final char S_TABOO = 'T';  
    public static final char S_EXCEPT = '^';  
    public static final char S_SPACE = 'b';  
    public static final char S_NEWLINE = 'n';  
    public static final char S_BACKSPACE = 'c';  
    public static final char S_SILENTSPACE = '0';
    public static final char S_BLANK = '1';
    public static final char S_COMMENT = '!';
    public static final char S_LITID = '=';
    

    /**
     * After COMMAND, a digit n yields n literal '#' characters. Because C_LITVAR equals COMMAND,
     * "##name" starts a literal variable.
     */
    public static final char COMMAND = '#';
    public static final char C_FUNCTION = '!'; 
    public static final char C_LITVAR = '#'; 
    public static final char C_VARNAME = '>'; 
    public static final char C_VARID = '='; 
    public static final char C_CRANGES_START = '[';
    public static final char C_CRANGES_END = ']';
    public static final char C_CRANGESEP = ',';
    
    public static final String CONT_NEXT_LINE = "&&\n";
    
    
    /**
     * parse accepts names in SPECIALWORDS as categorical variables even when the field names do
     * not list them, as in "#&this" or "#>&this".
     */
    public static final String THIS = "&this";
    public static final String SPECIALWORDS[] = new String[]{
        THIS
    };
    

    
}
