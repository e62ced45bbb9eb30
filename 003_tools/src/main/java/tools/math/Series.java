package tools.math;

import java.util.ArrayList;

/**
 * A series of doubles with sum, mean and (sample) variance.
 */
public class Series {

	private final ArrayList<Double> values = new ArrayList<Double>();
	private double sum;

	public void add(double d) {
		values.add(d);
		sum += d;
	}

	public double getSum() {
		return sum;
	}

	/**
	 * @return the mean, NaN for an empty series
	 */
	public double getMean() {
		return sum / values.size();
	}

	/**
	 * @return the sample variance sum((x_i-mean)^2)/(n-1), 0 for fewer than two values
	 */
	public double getVar() {
		if (values.size() < 2) return 0;
		double mean = getMean(), q = 0;
		for (double d : values)
			q += (d - mean) * (d - mean);
		return q / (values.size() - 1);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
