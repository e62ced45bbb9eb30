package tools.latex;

/**
 * Raised when a LatexTable cell is set outside the table
 */
public class LatexTableWrongIndexException extends Exception {

    private static final long serialVersionUID = 1L;

    public LatexTableWrongIndexException(String s) {
        super(s);
    }
}
