/*
 * Collects cell strings by row and column and renders them as centered tabular environments whose
 * column spec and header rows come from a LatexTableHead. The body is cut into page-sized chunks:
 * after maxlines minus the header depth rows, the environments are closed and reopened with the
 * header repeated, and the first page is shortened by lshift. Horizontal rules after a row are
 * requested through addLineSeparator, and repeated requests for the same row stack into several
 * \hline commands.
 */
package tools.latex;

import java.util.ArrayList;

public class LatexTable implements LatexContent {

    /**
     * Default rows per page, header lines included.
     */
    public static final int MAXLINES = 45;

    private LatexTableHead head;
    /**
     * Fixed at construction from the header's leaf count and used to bound column indices.
     */
    private int cols;
    /**
     * One past the highest row index ever set; rows without entries render as blank cells.
     */
    private int rows;
    private int maxlines;
    private int lshift;
    private ArrayList<LatexTableEntry> entries;
    /**
     * Parallel to separatorwidths: index k holds a row number and separatorwidths[k] the number of
     * rules to draw after it.
     */
    private ArrayList<Integer> separateline;
    private ArrayList<Integer> separatorwidths;
    
    public LatexTable(LatexTableHead head) {
        this.head = head;
        this.cols = head.getWidth();
        this.rows = 0;
        this.maxlines = MAXLINES;
        this.lshift = 0;
        this.entries = new ArrayList<>();
        this.separateline = new ArrayList<>();
        this.separatorwidths = new ArrayList<>();
    }
    
    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /**
     * Rows have no upper bound, while columns must lie in 0..cols-1; setting a cell that already
     * exists, as matched by LatexTableEntry.equals, replaces its data instead of adding a
     * duplicate.
     */
    public void setEntry(int row, int col, String data) throws LatexTableWrongIndexException {
        if(row < 0)
            throw new LatexTableWrongIndexException("Invalid row number:" + row + " detected!");
        if(col < 0 || col >= cols)
            throw new LatexTableWrongIndexException("Invalid column number:" + col + " detected, must be between 0 and " + (cols-1));
        LatexTableEntry e = new LatexTableEntry(row, col, data);
        LatexTableEntry eold = findEntry(e);
        if(eold == null) {
            entries.add(e);
            // For example, setting row 4 in an empty table makes rows 5, and rows 0 to 3 render
            // blank.
            rows = Math.max(rows, row + 1);
        } else eold.setData(data);
    }
    
    public void addLineSeparator() {
        // On a table with no rows this records row -1, which the rendering loop never reaches.
        addLineSeparatorAfter(rows-1);
    }
    
    public void addLineSeparatorAfter(int row) {
        // Boxed values are compared with equals, so a second call for the same row finds the entry
        // and increases its width instead of adding another.
        int ind = separateline.indexOf(new Integer(row));
        if(ind != -1) {
            separatorwidths.set(ind, new Integer(separatorwidths.get(ind).intValue()+1));
        } else {
            separateline.add(new Integer(row));
            separatorwidths.add(new Integer(1));
        }
    }
    
    /**
     * Linear scan, and rendering calls it once per cell, so output time grows with rows times
     * columns times entries.
     */
    private LatexTableEntry findEntry(LatexTableEntry e) {
        for(LatexTableEntry e2: entries)
            if(e2.equals(e)) return e2;
        return null;
    }

    @Override
    public String toString() {
        // This class's rendering ignores the info argument, so null can be passed here.
        return getLatexText(null);
    }

    public void setMaxLinesPerPage(int maxlines) {
        this.maxlines = maxlines;
    }

    public void setFirstPageLineShift(int lshift) {
        this.lshift = lshift;
    }
    
    @Override
    public String getLatexText(LatexOutputInfo info) {
        StringBuffer s = new StringBuffer();
        // Example: 45 lines per page and a header of maximum depth 1 leave 44 body rows per page.
        int maxlin = maxlines - head.getMaxDepth();
        // With a shift of 10 and 44 rows per page, the counter reaches 43 after 34 rows, so the
        // first page breaks early; a shift already past maxlin-1 means the counter never matches
        // and no break happens.
        int line = lshift;
        s.append("\\begin{center}\n");
        s.append("\\begin{tabular}{").append(head.getAlignment()).append("}\n");
        s.append(head.getLatexText());
        for(int i=0; i<rows; i++) {
            for(int j=0; j<cols; j++) {
                LatexTableEntry e = findEntry(new LatexTableEntry(i, j, ""));
                if(e != null)
                    s.append(e.getData()).append("&");
                else s.append(" &");
            }
            // Drops the trailing & left by the last cell of the row.
            s = s.deleteCharAt(s.length()-1);
            s.append("\\\\\n");
            // The counter resets to 0 at a break, so every later page holds maxlin rows.
            boolean pagebreak = line == maxlin-1;
            boolean tabend = i == rows-1;
            line = pagebreak ? 0 : line+1;
            int ind = separateline.indexOf(new Integer(i));
            // At a page break or the table's end a single rule is drawn and any separators
            // requested for that row are not added.
            if(pagebreak || tabend) s.append("\\hline\n");
            else if(ind != -1) {
                int wid = separatorwidths.get(ind).intValue();
                for(int j=0; j<wid; j++)
                    s.append("\\hline\n");
            }
            if(pagebreak || tabend) {
                s.append("\\end{tabular}\n");
                s.append("\\end{center}\n");
            }
            // continue the table with a repeated header after a page break
            if(pagebreak && !tabend) {
                s.append("\\begin{center}\n");
                s.append("\\begin{tabular}{").append(head.getAlignment()).append("}\n");
                s.append(head.getLatexText());
            }
        }
        // With no rows the loop never closed the environments, so they are closed here and the
        // output is the header alone.
        if(rows == 0) {
            s.append("\\end{tabular}\n");
            s.append("\\end{center}\n");
        }
        return s.toString();
    }
    
}
