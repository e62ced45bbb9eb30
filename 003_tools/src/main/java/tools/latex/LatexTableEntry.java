package tools.latex;

/**
 * One cell of a LatexTable; two entries are equal when they stand at the same row and column.
 */
public class LatexTableEntry {

    private int row;
    private int col;
    private String data;

    public LatexTableEntry(int row, int col, String data) {
        this.row = row;
        this.col = col;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof LatexTableEntry) && ((LatexTableEntry) o).row == row && ((LatexTableEntry) o).col == col;
    }

    @Override
    public int hashCode() {
        return 31 * row + col;
    }
}
