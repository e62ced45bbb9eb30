package tools.opt;

import tools.math.Vector;

/**
 * An optimisation program: minimise f(x) over n variables subject to the constraints given by
 * F(x) = (f_n+1(x),...,f_m(x)).
 */
public abstract class OptProgram {

	/**
	 * @return the number n of variables
	 */
	public abstract int getVariableNumber();

	/**
	 * @return the number of constraints
	 */
	public abstract int getConstraintNumber();

	/**
	 * @return true if the program is a constraint satisfaction problem (no objective)
	 */
	public abstract boolean isCSP();

	/**
	 * @param x a vector of size n
	 * @return the objective f(x)
	 */
	public abstract double fx(Vector x);

	/**
	 * @param x a vector of size n
	 * @return the constraint values F(x)
	 */
	public abstract Vector Fx(Vector x);
}
