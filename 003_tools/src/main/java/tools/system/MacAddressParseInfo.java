/*
 * Holds one matching rule for a parsed network card record: the operating system id and language
 * it applies to, the property key to inspect, a required prefix, and words that must or must not
 * appear in that property's value. The fields are protected, so MacAddressParseInfos in the same
 * package reads them directly when it selects and applies rules, and toString renders a rule for
 * diagnostic reports.
 */
package tools.system;

public class MacAddressParseInfo {
    
    protected String OPsys;
    protected String lang;
    protected String field;
    protected String startsWithWord;
    /**
     * Both word arrays must be non-null, because toString and MacAddressParseInfos.matches iterate
     * them without a check; an empty array imposes no condition.
     */
    protected String[] containsWords;
    protected String[] notContainsWords;
    
    public MacAddressParseInfo(String OPsys, String lang, String field, String startsWith, String[] contains, String[] notContains) {
        this.OPsys = OPsys;
        this.lang = lang;
        this.field = field;
        this.startsWithWord = startsWith;
        this.containsWords = contains;
        this.notContainsWords = notContains;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append("{OPsys=").append(OPsys)
                                              .append(", lang=").append(lang)
                                              .append(", field=").append(field)
                                              .append(", startsWithWord=").append(startsWithWord)
                                              .append(", containsWords=[");
        
        // Joins the words with commas and no trailing separator, e.g. {"wifi","tunnel"} becomes
        // "wifi,tunnel".
        for (int i=0;i<containsWords.length;i++) {
            sb.append(containsWords[i]);
            if (i<containsWords.length-1) sb.append(",");
        }
        
        sb.append("], notContainsWords=[");
        
        for (int i=0;i<notContainsWords.length;i++) {
            sb.append(notContainsWords[i]);
            if (i<notContainsWords.length-1) sb.append(",");
        }
        
        sb.append("]}");
        
        return sb.toString();
    }
    
}
