package tools.latex;

/**
 *
 * This class represents a LaTex reference to a label
 * 
 *
 */
public class LatexRef implements LatexContent {
    
    /** The string associated to the reference */
    private String ref;
    /** The text associated to the reference. */
    private String refText;

    /**
     *
     * Create an instance with the given reference
     * 
     *
     * @param refText the text associated with the reference.
     * @param ref the reference string.
     */
    public LatexRef(String refText, String ref) {        
        this.ref = ref;
        this.refText = refText;
    }

    /**
     *
     * Returns the reference string.
     *
     * @return the reference string.
     */
    public String getRef() {
        return ref;
    }

    /**
     *
     * Returns the reference text.
     *
     * @return the reference text.
     */
    public String getRefText() {
        return refText;
    }
    
    /**
     *
     * Return a string representing the reference latex encoding
     *
     * @return a string representing the reference latex encoding.
     */
    @Override
    public String getLatexText(LatexOutputInfo lfi) {
        // For example, ("Table", "tab1") gives "{\bf Table} (\ref{tab1})". A null or empty text
        // leaves " (\ref{tab1})", with a leading space.
        return (refText!=null && !refText.isEmpty() ? "{\\bf "+refText+"}" : "")
               +
               " (\\ref{"+ref+"})";
    }
       
    
}
