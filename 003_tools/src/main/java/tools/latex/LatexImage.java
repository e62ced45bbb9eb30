package tools.latex;

/**
 *
 * Represents a LaTex image.
 *
 */
public class LatexImage implements LatexContent {
    
    /** The full path of the image */
    private String pathedFileName;
    /** The caption to print in the image. */
    private String caption;
    /** The reference to the image in the latex text. */
    private String label;
    /** The width of the image relative to the text width */
    private double widthRatio;

    /**
     *
     * Creates an instance with the given data.
     *
     * @param pathedFileName the full path to the image file.
     * @param widthRatio the ratio of the figure with respect to the text width.
     * @param caption the figure caption.
     * @param label the figure reference label. 
     */
    public LatexImage(String pathedFileName, double widthRatio, String caption, String label) {
        this.pathedFileName = pathedFileName;
        this.widthRatio = widthRatio;
        this.caption = caption;
        this.label = label;
    }

    /**
     *
     * Returns the full path of the image
     * 
     *
     * @return the full path of the image.
     */
    public String getPathedFileName() {
        return pathedFileName;
    }

    /**
     *
     * Returns the the image width with respect to the text
     * 
     *
     * @return the the image width with respect to the text.
     */
    public double getWidthRatio() {
        return widthRatio;
    }

    /**
     *
     * Returns the the image caption
     * 
     *
     * @return the the image caption.
     */
    public String getCaption() {
        return caption;
    }

    /**
     *
     * Returns the the image reference label
     * 
     *
     * @return the the image reference label.
     */
    public String getLabel() {
        return label;
    }

    /**
     *
     * Returns this object LaTeX string encoding.
     * 
     *
     * @return this object LaTeX string encoding.
     */
    @Override
    public String getLatexText(LatexOutputInfo lfi) {
        String s = "\\begin{figure}[ht!]\n";
        s += "\\centering\n";
        s += "\\includegraphics";
        // A ratio of zero or less omits the width option. For example, 0.5 gives
        // "[width=0.5\textwidth]", and 1 gives "1.0".
        if(widthRatio > 0) {
            s += "[width="+widthRatio+"\\textwidth]";
        }
        // The path is inserted as given.
        s +="{"+pathedFileName+"}\n";
        if(caption!=null && !caption.isEmpty()) {
            s += "\\caption{"+caption+"}\n";
        }
        // \label follows \caption because \ref only gets the figure number when the label comes
        // after the caption.
        if(label!=null && !label.isEmpty()) {
            s += "\\label{"+label+"}\n";
        }
        s += "\\end{figure}\n";
        return s;
    }
    
}
