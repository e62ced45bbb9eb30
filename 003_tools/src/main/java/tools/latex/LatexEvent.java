package tools.latex;

import java.util.EventObject;

/**
 * Event sent by a LatexRunner when a LaTeX run ends: the source and output file names and the
 * run's output or error text.
 */
public class LatexEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String latexFilename;
    private String outputFilename;
    private String result;

    public LatexEvent(Object source, String latexFilename, String outputFilename, String result) {
        super(source);
        this.latexFilename = latexFilename;
        this.outputFilename = outputFilename;
        this.result = result;
    }

    public String getLatexFilename() {
        return latexFilename;
    }

    public String getOutputFilename() {
        return outputFilename;
    }

    public String getResult() {
        return result;
    }
}
