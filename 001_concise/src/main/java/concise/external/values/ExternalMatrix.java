/*
 * Wraps a tools.math.Matrix as a mutable value with object-stream, text and table-editor forms.
 * Text conversion goes through Matrix.serialize and Matrix.deserialize. The constructor that takes
 * a Matrix, changeValue and clone all store m.copy() rather than the matrix passed in.
 */
package concise.external.values;

import concise.core.DeserializationException;
import concise.external.External;
import concise.external.ExternalRegistry;
import concise.external.ExternalUI;
import concise.external.MutableExternal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTable;

import tools.math.Matrix;

public class ExternalMatrix extends MutableExternal {

	public final static boolean ISREGISTERED =
		ExternalRegistry.register(ExternalMatrix.class, "mat");

    private Matrix m;
    public ExternalMatrix() { m = new Matrix(0,0); }
    public ExternalMatrix(double[][] values) { m = new Matrix(values); }
    /**
     * Keeps m.copy() rather than the argument, the same way changeValue and clone do.
     */
    public ExternalMatrix(Matrix m) { this.m = m.copy(); }
    public ExternalMatrix(no.uib.cipr.matrix.Matrix m) { this.m = new Matrix(m); }
    /**
     * Returns the held matrix itself, not a copy.
     */
    public Matrix get() { return m; }
    public Object getObject() { return get(); }

    public boolean changeValue(Object o) {
		if (o instanceof ExternalMatrix) {
			m = ((ExternalMatrix) o).m.copy();
			return true;
		}
		return false;
    }

    public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
        out.writeObject(m);
	}
    public void readExternal(java.io.ObjectInput in) throws java.io.IOException,
			ClassNotFoundException {
		// Replaces the matrix with the next stream object, which must be the Matrix that
		// writeExternal wrote.
		m = (Matrix) in.readObject();
		}

    public String toString() { return m.toString(); }

    protected ExternalUI getEditorP() {
        return new ExternalUI(this) {
		    private JTable jt;
			protected JComponent[] init() {
				// Builds a grid of strings from each entry, one row per matrix row, with columns
				// labelled "col 0", "col 1" and so on, so a 0x0 matrix gives an empty table.
				String[][] d = new String[m.numRows()][m.numColumns()];
				for (int i=0; i<m.numRows(); i++) {
					for (int j=0; j<m.numColumns(); j++) {
						d[i][j] = ""+m.get(i,j);
					}
				}
				String[] names = new String[m.numColumns()];
				for (int j=0; j<m.numColumns(); j++) names[j] = "col "+j;
				jt = new JTable(d, names);
				jt.getFont();
				KeyAdapter ka = new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
					}
				};
				jt.addKeyListener(ka);
				return new JComponent[] {jt};
			}
			protected void setChoiceInternal(External choice) {
			}
	    	public boolean hasChanged() {
				return !((Object) ((ExternalMatrix) choice).m).equals(m);
			}
			public void setEnabled(boolean enabled) {
	    		jt.setEnabled(enabled);
			}
			public void addMouseListener(MouseListener l) {
	    		jt.addMouseListener(l);
			}
			public void removeMouseListener(MouseListener l) {
	    		jt.removeMouseListener(l);
			}
		};}

    public External clone() {
		return new ExternalMatrix(m); }

    public String serialize() {
		return m.serialize();
	}

    public void deserialize(String s) throws DeserializationException {
		try {
			// Only a ParseException is turned into a DeserializationException, which carries its
			// message.
			m = Matrix.deserialize(s);
		}
		catch (ParseException ex) { throw new DeserializationException(ex.getMessage());}
	}

    public String getValueFormat() {
		return "[a_11(double),...,a_1n(double);...;"+
				"a_m1(double),...,a_mn(double)]"; }
}
