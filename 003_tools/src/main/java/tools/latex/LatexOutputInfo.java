package tools.latex;

import java.util.ArrayDeque;

/**
 * Output state carried through the contents of one document: per opened style the number of
 * brackets still to close (styles may nest), and whether math mode is on.
 */
public class LatexOutputInfo {

    private ArrayDeque<int[]> styles = new ArrayDeque<>();
    private boolean mathMode;

    /** Starts a style with no open bracket yet. */
    public void openStyle() {
        styles.push(new int[1]);
    }

    /** Ends the innermost style and forgets its brackets. */
    public void closeStyle() {
        styles.poll();
    }

    /** Counts a bracket opened by the innermost style. */
    public void openBracket() {
        styles.peek()[0]++;
    }

    /** @return the brackets opened by the innermost style, 0 outside any style */
    public int getOpenBrackets() {
        return styles.isEmpty() ? 0 : styles.peek()[0];
    }

    public void setMathMode(boolean mathMode) {
        this.mathMode = mathMode;
    }

    public boolean isInMathMode() {
        return mathMode;
    }
}
