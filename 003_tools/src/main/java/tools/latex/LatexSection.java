package tools.latex;

import java.util.ArrayList;

/**
 *
 * Represents a LaTex section
 *
 */
public class LatexSection implements LatexContent {
    
    /** The section sublevel from the default level */
    private int sublevel;
    /** The section name */
    private String name;
    /** The section label */
    private String label;
    /** Specifies if the section title will be numbered, i.e.
     * if numbers will be automatically generated */
    private boolean numbering;
    /** The section children */
    private ArrayList<LatexContent> content;

    /**
     *
     * Creates an instance with the given data.
     *
     * @param name the section title.
     * @param label the section reference.   
     */
    public LatexSection(String name, String label) {
        // Defaults to a numbered top-level \section.
        this(name,label,0,true);
    }
    
    /**
     *
     * Creates an instance with the given data.
     *
     * @param name the section title.
     * @param label the section reference.   
     * @param subLevel the sublevel from the default level.
     * @param numbering true if the section title has to be numbered false otherwise.
     */
    public LatexSection(String name, String label, int subLevel, boolean numbering) {
        this.name = name;
        this.label = label;
        this.sublevel = subLevel;
        this.numbering = numbering;
        content = new ArrayList<>();
    }

    /**
     *
     * Retunrs the section label.
     *
     * @return the section label.
     */
    public String getLabel() {
        return label;
    }
        
    /**
     *
     * Retunrs the section name.
     *
     * @return the section name.
     */
    public String getName() {
        return name;
    }

    /**
     *
     * Retunrs the section children.
     *
     * @return the section children.
     */
    public ArrayList<LatexContent> getContent() {
        // This returns the live list, so changes to it appear in the output.
        return content;
    }
    
    /**
     *
     * Adds a children to this section.
     *
     * @param content a children to this section.
     */
    public void addContent(LatexContent content) {
        this.content.add(content);
    }

    /**
     *
     * Retunrs the LaTeX encoding of this section.
     *
     * @return the LaTeX encoding of this section.
     */
    @Override
    public String getLatexText(LatexOutputInfo lfi) {
        StringBuilder sb= new StringBuilder();
        sb.append("\\");
        // Level 0 gives \section, 1 gives \subsection, and 2 gives \subsubsection. A negative
        // level acts like 0, and only 0 to 2 name standard article commands.
        for(int i = 0; i<sublevel; i++) {
            sb.append("sub");
        }
        sb.append("section");
        // A starred section is unnumbered and is also left out of the table of contents.
        if(!numbering) sb.append("*");
        // A null label omits \label, but an empty label still emits "\label{}". The name is
        // inserted as given.
        sb.append("{").append(name).append("}").append(label != null ? "\\label{"+label+"}" : "").append("\n");
        for(LatexContent c : content) {
            // Children follow the heading directly, with no separator added between them.
            sb.append(c.getLatexText(lfi));
        }
        return sb.toString();
    }
    
}
