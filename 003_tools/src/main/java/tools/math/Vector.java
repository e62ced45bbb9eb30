package tools.math;

import java.text.ParseException;
import java.util.Arrays;

import no.uib.cipr.matrix.DenseVector;

/**
 * Dense vector of doubles on top of MTJ's DenseVector. The string form is "[a_1,...,a_n]".
 */
public class Vector extends DenseVector {

	private static final long serialVersionUID = 1L;

	public Vector(int size) {
		super(size);
	}

	/**
	 * The values are copied.
	 */
	public Vector(double[] values) {
		super(values);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vector && Arrays.equals(((Vector) o).getData(), getData());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getData());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size(); i++)
			sb.append(i > 0 ? "," : "").append(get(i));
		return sb.append("]").toString();
	}

	public static Vector deserialize(String s) throws ParseException {
		return new Vector(parse(s.replaceAll("[\\[\\]\\s]", ""), 0));
	}

	/**
	 * Parses comma separated doubles; row is only used in the error message.
	 */
	static double[] parse(String s, int row) throws ParseException {
		String[] parts = s.isEmpty() ? new String[0] : s.split(",", -1);
		double[] v = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				v[i] = Double.parseDouble(parts[i]);
			} catch (NumberFormatException nfe) {
				throw new ParseException("invalid number found at row:" + row + ", col:" + i, 0);
			}
		}
		return v;
	}
}
