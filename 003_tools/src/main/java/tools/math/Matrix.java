package tools.math;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;

import no.uib.cipr.matrix.DenseLU;
import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.Matrices;

/**
 * Dense matrix of doubles on top of MTJ's DenseMatrix. add, sub, mult and transpose return new
 * matrices and leave this one unchanged. The string form is "[a_11,...,a_1n;...;a_m1,...,a_mn]".
 */
public class Matrix extends DenseMatrix implements Serializable {

	private static final long serialVersionUID = 1L;

	public Matrix(int rows, int cols) {
		super(rows, cols);
	}

	public Matrix(double[][] values) {
		super(values.length, values.length == 0 ? 0 : values[0].length);
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				set(i, j, values[i][j]);
	}

	/**
	 * A deep copy of any MTJ matrix.
	 */
	public Matrix(no.uib.cipr.matrix.Matrix m) {
		super(m);
	}

	@Override
	public Matrix copy() {
		return new Matrix(this);
	}

	/**
	 * @return this + m as a new matrix
	 */
	public Matrix add(Matrix m) {
		Matrix r = copy();
		r.add((no.uib.cipr.matrix.Matrix) m);
		return r;
	}

	/**
	 * @return this - m as a new matrix
	 */
	public Matrix sub(Matrix m) {
		Matrix r = copy();
		r.add(-1, m);
		return r;
	}

	/**
	 * @return this * m as a new matrix
	 */
	public Matrix mult(Matrix m) {
		Matrix r = new Matrix(numRows(), m.numColumns());
		mult(m, r);
		return r;
	}

	/**
	 * @return the transposed matrix as a new matrix, also for non-square matrices
	 */
	@Override
	public Matrix transpose() {
		Matrix r = new Matrix(numColumns(), numRows());
		transpose(r);
		return r;
	}

	/**
	 * @return X with this * X = b (least squares for non-square matrices)
	 */
	public Matrix solve(Matrix b) {
		Matrix x = new Matrix(numColumns(), b.numColumns());
		solve(b, x);
		return x;
	}

	/**
	 * @return x with this * x = b (least squares for non-square matrices)
	 */
	public Vector solve(Vector b) {
		Vector x = new Vector(numColumns());
		solve(b, x);
		return x;
	}

	/**
	 * The product of the diagonal of U from an LU factorisation, negated for each row swap.
	 */
	public double determinant() {
		if (!isSquare()) throw new IllegalArgumentException("determinant of a non-square matrix");
		DenseLU lu = DenseLU.factorize(this);
		int[] piv = lu.getPivots();
		double det = 1;
		for (int i = 0; i < numRows(); i++) {
			det *= lu.getU().get(i, i);
			// LAPACK pivots count from 1
			if (piv[i] != i + 1) det = -det;
		}
		return det;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Matrix && ((Matrix) o).numRows() == numRows() && Arrays.equals(((Matrix) o).getData(), getData());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getData()) + numRows();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(); j++) {
				sb.append(get(i, j));
				if (j < numColumns() - 1) sb.append(",");
			}
			if (i < numRows() - 1) sb.append(";");
		}
		return sb.append("]").toString();
	}

	public String serialize() {
		return toString();
	}

	/**
	 * Reads the form written by serialize; all rows must have the same number of columns.
	 */
	public static Matrix deserialize(String s) throws ParseException {
		s = s.replaceAll("[\\[\\]\\s]", "");
		if (s.isEmpty()) return new Matrix(0, 0);
		String[] rows = s.split(";");
		double[][] m = new double[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			m[i] = Vector.parse(rows[i], i);
			if (m[i].length != m[0].length) throw new ParseException("column number mismatch in row " + i, 0);
		}
		return new Matrix(m);
	}

	/**
	 * DenseMatrix is not Serializable and has no no-arg constructor, so a matrix is written as
	 * its values and rebuilt from them.
	 */
	private Object writeReplace() {
		return new Values(Matrices.getArray(this), numColumns());
	}

	private static class Values implements Serializable {
		private static final long serialVersionUID = 1L;
		private final double[][] v;
		private final int cols;

		Values(double[][] v, int cols) {
			this.v = v;
			this.cols = cols;
		}

		private Object readResolve() {
			return v.length == 0 ? new Matrix(0, cols) : new Matrix(v);
		}
	}
}
