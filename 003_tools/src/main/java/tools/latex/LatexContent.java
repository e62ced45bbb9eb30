package tools.latex;

/**
 * A piece of a LaTeX document that writes itself as LaTeX text
 */
public interface LatexContent {

    /**
     * @param info the output state shared by the pieces of one document (may be null where unused)
     * @return the LaTeX text of this piece
     */
    String getLatexText(LatexOutputInfo info);
}
