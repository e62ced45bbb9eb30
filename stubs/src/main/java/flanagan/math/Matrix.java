// Stand-in for class Matrix of M. T. Flanagan's Java Scientific Library (flanagan.math), which is not served by Maven.
package flanagan.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A matrix of doubles built from two-dimensional arrays or lists of numbers.
 */
public class Matrix {

	private final double[][] m;

	public Matrix(int numberOfRows, int numberOfColumns, double constant) {
		m = new double[numberOfRows][numberOfColumns];
		for (double[] row : m)
			java.util.Arrays.fill(row, constant);
	}

	public Matrix(int numberOfRows, int numberOfColumns) {
		this(numberOfRows, numberOfColumns, 0);
	}

	/**
	 * A copy of bb.
	 */
	public Matrix(Matrix bb) {
		this(bb.m);
	}

	public Matrix(double[][] twoD) {
		m = new double[twoD.length][];
		for (int i = 0; i < twoD.length; i++)
			m[i] = twoD[i].clone();
	}

	public Matrix(float[][] twoD) {
		this((Object[]) twoD);
	}

	public Matrix(int[][] twoD) {
		this((Object[]) twoD);
	}

	public Matrix(long[][] twoD) {
		this((Object[]) twoD);
	}

	public Matrix(BigInteger[][] twoD) {
		this((Object[]) twoD);
	}

	public Matrix(BigDecimal[][] twoD) {
		this((Object[]) twoD);
	}

	public Matrix(java.util.Vector<Object>[] twoDv) {
		this((Object[]) twoDv);
	}

	public Matrix(ArrayList<Object>[] twoDal) {
		this((Object[]) twoDal);
	}

	public Matrix(ArrayMaths[] twoD) {
		this((Object[]) twoD);
	}

	/**
	 * Rows given as primitive arrays, Number arrays, lists of Numbers or ArrayMaths.
	 */
	private Matrix(Object[] rows) {
		m = new double[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			Object r = rows[i];
			if (r instanceof ArrayMaths) {
				m[i] = ((ArrayMaths) r).getArray_as_double();
			} else if (r instanceof List) {
				List<?> l = (List<?>) r;
				m[i] = new double[l.size()];
				for (int j = 0; j < m[i].length; j++)
					m[i][j] = ((Number) l.get(j)).doubleValue();
			} else {
				m[i] = new double[java.lang.reflect.Array.getLength(r)];
				for (int j = 0; j < m[i].length; j++)
					m[i][j] = ((Number) java.lang.reflect.Array.get(r, j)).doubleValue();
			}
		}
	}

	public int getNrow() {
		return m.length;
	}

	public int getNcol() {
		return m.length == 0 ? 0 : m[0].length;
	}

	public double getElement(int i, int j) {
		return m[i][j];
	}
}
