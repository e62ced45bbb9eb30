/*
 * Builds the opening half of a styled LaTeX group: an opening brace, then color, size, bold,
 * typewriter, emphasis and underline-style commands, and an optional math-mode subscript or
 * superscript prefix. Every brace it opens is registered on the shared LatexOutputInfo, so the
 * matching end element can emit the right number of closing braces and leave math mode. Values
 * come either from the setters or from a HelpFormat, whose integer flags count as on only when
 * they equal 1.
 */
package tools.latex;

import tools.help.HelpFormat;

public class LatexStyleBegin implements LatexContent {
    
    /**
     * Inserted verbatim into \color{...}; null means no color command is written.
     */
    private String color;
    /**
     * Holds a LaTeX size command name without its backslash, such as "large"; null leaves the size
     * unchanged.
     */
    private String fontSize;
    private boolean italic;
    private boolean bold;
    private boolean tt;
    private boolean subscript;
    private boolean superscript;
    private boolean underline;
    private boolean overline;
    private boolean tilde;
    
    public LatexStyleBegin() { }

    /**
     * A flag value other than 1, for example 2, leaves that style off; getFontSize is passed
     * through the int mapping, so 12 becomes "normalsize".
     */
    public LatexStyleBegin(HelpFormat hf) {
        this.color = hf.getForeground();
        this.setFontSize(hf.getFontSize());
        this.setItalic(hf.getItalic() == 1);
        this.setBold(hf.getBold() == 1);
        this.setTT(hf.getTT() == 1);
        this.setSubscript(hf.getSubscript() == 1);
        this.setSuperscript(hf.getSuperscript() == 1);
        this.setUnderline(hf.getUnderline() == 1);
    }

    public boolean isBold() {
        return bold;
    }

    public final void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isTT() {
        return tt;
    }

    public final void setTT(boolean tt) {
        this.tt = tt;
    }
    
    public String getFontSize() {
        return fontSize;
    }

    // Maps a point size onto the nearest LaTeX size command; non-positive sizes are ignored
    public final void setFontSize(int fontSize) {
        if(fontSize > 0) {
            // Each branch catches sizes below its bound, so 12 skips every test up to "< 13" and
            // gives "normalsize", while 21 and above give "Huge".
            if(fontSize < 5) this.fontSize = "tiny";
            else if(fontSize < 7) this.fontSize = "scriptsize";
                else if(fontSize < 9) this.fontSize = "footnotesize";
                    else if(fontSize < 11) this.fontSize = "small";
                        else if(fontSize < 13) this.fontSize = "normalsize";
                            else if(fontSize < 15) this.fontSize = "large";
                                else if(fontSize < 17) this.fontSize = "Large";
                                    else if(fontSize < 19) this.fontSize = "LARGE";
                                        else if(fontSize < 21) this.fontSize = "huge";
                                            else this.fontSize = "Huge";

        }
    }

    /**
     * Stores the name as given, with no mapping; null clears the size so no size command is
     * written.
     */
    public final void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getForeground() {
        return color;
    }

    public final void setForeground(String foreground) {
        this.color = foreground;
    }

    public boolean isItalic() {
        return italic;
    }

    public final void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public final void setSubscript(boolean subscript) {
        this.subscript = subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public final void setSuperscript(boolean superscript) {
        this.superscript = superscript;
    }
    
    public boolean isUnderline() {
        return underline;
    }

    public final void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public String getLatexText(LatexOutputInfo info) {
        // The group's own opening brace is counted by the openBracket call below, like the braces
        // of the argument-taking commands.
        StringBuilder sb = new StringBuilder("{");
        // info is used without a null check, so callers must pass a real output state.
        info.openStyle();
        info.openBracket();
        if(color != null) {
            sb.append("\\color{").append(color).append("} ");
        }
        if(fontSize != null) {
            sb.append("\\").append(fontSize).append(" ");
        }
        if(bold) {
            // \bf and \em are declarations that apply to the rest of the group, so they open no
            // extra brace and are not counted.
            sb.append("\\bf ");
        }
        if(tt) {
            sb.append("\\texttt{");
            info.openBracket();
        }
        if(italic) {
            sb.append("\\em ");
        }
        if(underline) {
            sb.append("\\underline{");
            info.openBracket();
        }
        if(overline) {
            sb.append("\\overline{");
            info.openBracket();
        }
        if(tilde) {
            sb.append("\\tilde{");
            info.openBracket();
        }
        // Subscript wins over superscript; inserting at position 0 puts "$_" before the opening
        // brace, giving for example "$_{\bf ", so the whole group becomes the script argument, and
        // the math-mode flag tells the end element to add the closing dollar.
        if(subscript) {
            sb.insert(0, "$_");
            info.setMathMode(true);
        } else if(superscript) {
            sb.insert(0, "$^");
            info.setMathMode(true);
        }
        return sb.toString();
    }
    
}
