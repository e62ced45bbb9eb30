package tools.matlab;

import java.util.ArrayList;
import java.util.List;

/**
 * The outputs of a MATLAB command in their order, each an int[] (integer and logical values),
 * a double[] (other numbers, column by column) or a String[] (the rows of a char array, or the
 * cells of a cell array of strings).
 */
public class MatlabReturnValue {

	private final ArrayList<Object> objects = new ArrayList<Object>();

	void add(Object output) {
		objects.add(output);
	}

	public List<Object> getObjects() {
		return objects;
	}

	/**
	 * @param i the index of the output
	 * @return the numbers of output i
	 * @throws MatlabException if there is no such output or it is not numeric
	 */
	public double[] getDoubleArray(int i) throws MatlabException {
		Object o = i < objects.size() ? objects.get(i) : null;
		if (o instanceof int[]) {
			int[] a = (int[]) o;
			double[] d = new double[a.length];
			for (int j = 0; j < a.length; j++) {
				d[j] = a[j];
			}
			return d;
		}
		if (o instanceof double[]) {
			return (double[]) o;
		}
		throw new MatlabException("The output " + (i + 1) + " is missing or not numeric.");
	}

	/**
	 * @return the first number of output i
	 */
	public double getDouble(int i) throws MatlabException {
		double[] d = getDoubleArray(i);
		if (d.length == 0) {
			throw new MatlabException("The output " + (i + 1) + " is empty.");
		}
		return d[0];
	}

	/**
	 * @return the text of output i, rows joined by newlines
	 * @throws MatlabException if there is no such output or it is not text
	 */
	public String getString(int i) throws MatlabException {
		if (i < objects.size() && objects.get(i) instanceof String[]) {
			return String.join("\n", (String[]) objects.get(i));
		}
		throw new MatlabException("The output " + (i + 1) + " is missing or not text.");
	}
}
