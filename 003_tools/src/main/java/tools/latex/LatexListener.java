package tools.latex;

import java.util.EventListener;

/**
 * Observer of a LaTeX run
 */
public interface LatexListener extends EventListener {

    void latexFinished(LatexEvent le);

    void latexFailed(LatexEvent le);
}
