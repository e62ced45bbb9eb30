/*
 * Node of a column-header tree: each entry has text, an alignment and a vertical separator for its
 * right side, leaves are the real table columns, and inner nodes span their leaves as \multicolumn
 * cells. Adding a child recomputes depth for the whole subtree below the parent, while width,
 * maximum depth and the column spec are computed recursively from the leaves. fillTable places
 * each node into a grid shared by the whole tree, as driven by LatexTableHead.
 */
package tools.latex;

import java.util.Vector;

public class LatexTableHeadEntry {

    public static final String ALIGNMENT_LEFT = "l";
    public static final String ALIGNMENT_RIGHT = "r";
    public static final String ALIGNMENT_CENTER = "c";

    public static final String VSEPARATOR_NONE = "";
    public static final String VSEPARATOR_LINE = "|";
    public static final String VSEPARATOR_DOUBLELINE = "||";
    public static final String VSEPARATOR_TRIPLELINE = "|||";

    /**
     * Shared marker for grid cells below a leaf; cells are compared to it by identity.
     */
    protected static final LatexTableHeadEntry EMPTYENTRY = new LatexTableHeadEntry();

    LatexString text;
    String alignment;
    String separator;
    /**
     * Row in the header grid; the three-argument constructor leaves it at 0 until a parent's
     * addSubElement sets it.
     */
    int depth;
    
    /**
     * Raw Vector of LatexTableHeadEntry, so elements are cast on every read.
     */
    Vector subentries;
    
    public LatexTableHeadEntry() {
        this.text = new LatexString("");
        this.alignment = ALIGNMENT_CENTER;
        this.separator = VSEPARATOR_LINE;
        this.depth = -1;
        this.subentries = new Vector();
    }
    
    public LatexTableHeadEntry(String text, String alignment, String separator) {
        this.text = new LatexString(text);
        this.alignment = alignment;
        this.separator = separator;
        this.subentries = new Vector();
    }
    
    public void addSubElement(LatexTableHeadEntry element) {
        subentries.add(element);
        // Resets depth from this node down, so a child becomes this depth plus one; for example
        // root -1, child 0, grandchild 1, which keeps subtrees built before attachment consistent.
        setAllDepth(this.depth);
    }
    
    public void addSubElement(int index, LatexTableHeadEntry element) {
        subentries.add(index, element);
        setAllDepth(this.depth);
    }
    
    protected void setAllDepth(int dep) {
        this.depth = dep;
        for(int i=0; i<subentries.size(); i++)
            ((LatexTableHeadEntry)subentries.get(i)).setAllDepth(dep+1);
    }
    
    protected int getMaxDepth() {
        int sn = subentries.size();
        // A leaf returns its own depth and an inner node the maximum over its children, which is
        // the depth of the deepest leaf; the maximum starts at 0, so it is never below 0 for an
        // inner node.
        if(sn == 0) return this.depth;
        int de = 0;
        for(int i=0; i<sn; i++)
            de = Math.max(((LatexTableHeadEntry)subentries.get(i)).getMaxDepth(), de);
        return de;
    }
    
    protected int getWidth() {
        int sn = subentries.size();
        // A leaf is one column, so an inner node's width is the number of leaves beneath it.
        if(sn == 0) return 1;
        int wid = 0;
        for(int i=0; i<sn; i++)
            wid += ((LatexTableHeadEntry)subentries.get(i)).getWidth();
        return wid;
    }
    
    protected String getAlignment() {
        return alignment;
    }
    
    protected String getFullAlignment() {
        int sn = subentries.size();
        // Only leaves contribute to the column spec; an inner node's own alignment and separator
        // appear only in its multicolumn cell.
        if(sn == 0) return alignment + separator;
        String s = "";
        for(int i=0; i<sn; i++)
            s += ((LatexTableHeadEntry)subentries.get(i)).getFullAlignment();
        return s;
    }

    // Places this entry into the first free cell of its depth row, spanning its width;
    // leaf entries mark the cells below them as empty
    protected LatexTableHeadEntry[][] fillTable(LatexTableHeadEntry[][] tab) {
        // Nodes fill in preorder with parents left to right, so the first free cell in a child's
        // row lies under its parent.
        int row = this.depth;
        int col = -1;
        for(int i=0; i<tab[row].length; i++)
            if(tab[row][i] == null) {
                col = i;
                break;
            }
        // If the row is full, col stays -1 and the loop below indexes column -1, which throws
        // ArrayIndexOutOfBoundsException.
        if(col == -1) System.err.print("Error in row " + row + ", entry:" + this.toString());
        int sn = subentries.size();
        int wid = this.getWidth();
        for(int i=col; i<col+wid; i++) {
            tab[row][i] = this;
            // Marking the cells below a leaf makes deeper rows' free-cell search skip those
            // columns.
            if(sn == 0)
                for(int j=row+1; j<tab.length; j++)
                    tab[j][i] = EMPTYENTRY;
        }
        for(int i=0; i<sn; i++)
            tab = ((LatexTableHeadEntry)subentries.get(i)).fillTable(tab);
        return tab;
    }
    
    protected String getText() {
        return text.toString();
    }
    
    protected String getLatexText() {
        int sn = subentries.size();
        if(sn == 0) return text.toString();
        // The multicolumn spans this node's leaves, with its own alignment between bars; leaves
        // return their plain text.
        return "\\multicolumn{" + getWidth() + "}{|" + getAlignment() + "|}{" + getText() + "}";
    }
    
    @Override
    public String toString() {
        return "[" + text + ", " + alignment + ", " + depth + "]";
    }
    
}
