// Stand-in for class ArrayMaths of M. T. Flanagan's Java Scientific Library (flanagan.math), which is not served by Maven.
package flanagan.math;

/**
 * A one-dimensional array of doubles.
 */
public class ArrayMaths {

	private final double[] array;

	public ArrayMaths(double[] array) {
		this.array = array.clone();
	}

	public double[] getArray_as_double() {
		return array.clone();
	}
}
