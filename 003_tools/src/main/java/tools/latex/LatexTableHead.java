/*
 * Root of a column-header tree, holding no cell of its own, with depth -1 so its direct children
 * land in the first header row. The header is rendered by laying the tree into a grid of depth
 * rows by leaf columns via fillTable, then writing one tabular line per grid row, preceded by
 * \hline or \cline rules over the spans of non-empty cells, and closed by a final \hline.
 */
package tools.latex;

public class LatexTableHead extends LatexTableHeadEntry {
    
    public LatexTableHead() {
        super();
        this.depth = -1;
    }
    
    private LatexTableHeadEntry[][] toTable() {
        // Depths start at 0 below the root, so the grid has max depth plus one rows and one column
        // per leaf.
        LatexTableHeadEntry[][] tab = new LatexTableHeadEntry[getMaxDepth()+1][getWidth()];
        for(int i=0; i<subentries.size(); i++)
            tab = ((LatexTableHeadEntry)subentries.get(i)).fillTable(tab);
        return tab;
    }
    
    @Override
    public String getAlignment() {
        int sn = subentries.size();
        String s = "";
        if(sn != 0) {
            // The leading bar is the left border; each leaf adds its alignment and separator, so
            // leaves ("l","|") and ("r","|") give "|l|r|".
            s += "|";
            for(int i=0; i<subentries.size(); i++)
                s += ((LatexTableHeadEntry)subentries.get(i)).getFullAlignment();
        }
        return s;
    }
    
    @Override
    public String getLatexText() {
        StringBuffer s = new StringBuffer();
        LatexTableHeadEntry[][] tab = toTable();
        for(int i=0; i<tab.length; i++) {
            String txt = "";
            LatexTableHeadEntry lthe;
            lthe = null;
            boolean inline = false;
            int k = 0;
            String line = "";
            int cols = tab[i].length;
            for(int j=0; j<cols; j++) {
                // Consecutive cells holding the same entry form one multicolumn span and emit its
                // text once, while every EMPTYENTRY cell emits empty text because each stands for
                // one column.
                if(tab[i][j] == LatexTableHeadEntry.EMPTYENTRY || lthe != tab[i][j]) {                    
                    lthe = tab[i][j];
                    txt += lthe.getLatexText() + "&";
                } else {
                    lthe = tab[i][j];
                }
                // A run of non-empty cells starts here and ends at an empty cell, exclusive, or at
                // the last column, inclusive; for 4 columns holding A A B EMPTY, k is 0 and e is
                // 3, giving \cline{1-3}, while a run over all columns gives \hline.
                if(!inline && lthe != LatexTableHeadEntry.EMPTYENTRY) {
                    inline = true;
                    k = j;
                }
                if(inline && (lthe == LatexTableHeadEntry.EMPTYENTRY || j == cols-1)) {
                    int e = (lthe == LatexTableHeadEntry.EMPTYENTRY) ? j : j+1;
                    if(k == 0 && e == cols) line += "\\hline\n";
                    else line += "\\cline{" + (k+1) + "-" + e + "}\n";
                    inline = false;
                }
            }
            s.append(line);
            // Drops the trailing & after the row's last cell.
            s.append(txt.substring(0, txt.length()-1) + "\\\\\n");
        }
        s.append("\\hline\n");
        return s.toString();
    }
    
    @Override
    public String toString() {
        return getLatexText();
    }
    
}
