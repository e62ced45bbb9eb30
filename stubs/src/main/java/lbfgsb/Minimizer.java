// Stand-in for class Minimizer of the L-BFGS-B Java wrapper (package lbfgsb, M. Kobos), whose
// native Fortran library is not available: a pure Java projected limited-memory BFGS.
package lbfgsb;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimises a differentiable function subject to bounds on its variables: limited-memory BFGS
 * directions on the variables not held at a bound, with a backtracking (Armijo) line search along
 * the path projected onto the bounds.
 */
public class Minimizer {

	private static final int MEMORY = 5;
	private List<Bound> bounds;
	private IterationFinishedListener listener;
	private final StopConditions stop = new StopConditions();
	private int evaluations;

	/**
	 * @param bounds one bound per variable; null leaves all variables unbounded
	 */
	public void setBounds(List<Bound> bounds) {
		this.bounds = bounds;
	}

	public void setIterationFinishedListener(IterationFinishedListener listener) {
		this.listener = listener;
	}

	public StopConditions getStopConditions() {
		return stop;
	}

	public Result run(DifferentiableFunction fun, double[] start) throws LBFGSBException {
		int n = start.length;
		if (bounds != null && bounds.size() != n) throw new LBFGSBException("number of bounds differs from the number of variables");
		double[] l = new double[n], u = new double[n];
		for (int i = 0; i < n; i++) {
			l[i] = bounds == null ? Double.NEGATIVE_INFINITY : bounds.get(i).lower();
			u[i] = bounds == null ? Double.POSITIVE_INFINITY : bounds.get(i).upper();
			if (l[i] > u[i]) throw new LBFGSBException("lower bound above upper bound for variable " + i);
		}
		evaluations = 0;
		double[] x = project(start, l, u);
		FunctionValues fv = eval(fun, x);
		ArrayList<double[]> s = new ArrayList<double[]>(), y = new ArrayList<double[]>();
		int iter = 0;
		IterationsInfo.StopType type;
		String state;
		while (true) {
			double[] g = fv.gradient;
			// Variables are held only by the sign of the gradient at a bound; L-BFGS-B itself
			// picks its active set from a generalized Cauchy point and then minimises its
			// quadratic model over the remaining free variables.
			boolean[] held = new boolean[n];
			double pgnorm = 0;
			for (int i = 0; i < n; i++) {
				held[i] = (x[i] <= l[i] && g[i] > 0) || (x[i] >= u[i] && g[i] < 0);
				pgnorm = Math.max(pgnorm, Math.abs(Math.min(u[i], Math.max(l[i], x[i] - g[i])) - x[i]));
			}
			if (pgnorm <= stop.maxGradientNorm) {
				type = IterationsInfo.StopType.OTHER_STOP_CONDITIONS;
				state = "CONVERGENCE: NORM OF PROJECTED GRADIENT <= PGTOL";
				break;
			}
			if (stop.maxIterations >= 0 && iter >= stop.maxIterations) {
				type = IterationsInfo.StopType.MAX_ITERATIONS;
				state = "MAXIMUM NUMBER OF ITERATIONS REACHED";
				break;
			}
			double[] d = direction(g, held, s, y);
			if (dot(d, g) >= 0) {
				s.clear();
				y.clear();
				d = direction(g, held, s, y);
			}
			// the first step without curvature information moves by length 1
			double t = s.isEmpty() ? Math.min(1, 1 / Math.sqrt(dot(d, d))) : 1;
			double[] xn = null;
			FunctionValues fn = null;
			for (int k = 0; k < 60; k++, t /= 2) {
				xn = project(add(x, t, d), l, u);
				fn = eval(fun, xn);
				// Only the sufficient-decrease (Armijo) condition is tested while halving the
				// step; the line search of L-BFGS-B itself also asks for the strong Wolfe
				// curvature condition.
				if (fn.functionValue <= fv.functionValue + 1e-4 * dot(g, add(xn, -1, x))) break;
				fn = null;
			}
			if (fn == null) {
				if (!s.isEmpty()) {
					s.clear();
					y.clear();
					continue;
				}
				type = IterationsInfo.StopType.ABNORMAL;
				state = "ABNORMAL_TERMINATION_IN_LNSRCH";
				break;
			}
			double[] sk = add(xn, -1, x), yk = add(fn.gradient, -1, g);
			if (dot(sk, yk) > 1e-10 * dot(yk, yk)) {
				s.add(sk);
				y.add(yk);
				if (s.size() > MEMORY) {
					s.remove(0);
					y.remove(0);
				}
			}
			double fold = fv.functionValue;
			x = xn;
			fv = fn;
			iter++;
			if (listener != null && !listener.iterationFinished(x.clone(), fv.functionValue, fv.gradient.clone())) {
				type = IterationsInfo.StopType.USER;
				state = "STOPPED BY THE USER";
				break;
			}
			double scale = Math.max(Math.max(Math.abs(fold), Math.abs(fv.functionValue)), 1);
			if ((fold - fv.functionValue) / scale <= stop.functionReductionFactor * Math.ulp(1.0)) {
				type = IterationsInfo.StopType.OTHER_STOP_CONDITIONS;
				state = "CONVERGENCE: REL_REDUCTION_OF_F <= FACTR*EPSMCH";
				break;
			}
		}
		return new Result(x, fv.functionValue, fv.gradient, new IterationsInfo(iter, evaluations, type, state));
	}

	/**
	 * -H g by the L-BFGS two-loop recursion, 0 on the variables held at a bound.
	 */
	private static double[] direction(double[] g, boolean[] held, List<double[]> s, List<double[]> y) {
		int m = s.size();
		double[] q = g.clone(), a = new double[m];
		for (int i = 0; i < q.length; i++)
			if (held[i]) q[i] = 0;
		for (int k = m - 1; k >= 0; k--) {
			a[k] = dot(s.get(k), q) / dot(s.get(k), y.get(k));
			q = add(q, -a[k], y.get(k));
		}
		if (m > 0) q = add(new double[q.length], dot(s.get(m - 1), y.get(m - 1)) / dot(y.get(m - 1), y.get(m - 1)), q);
		for (int k = 0; k < m; k++) {
			double b = dot(y.get(k), q) / dot(s.get(k), y.get(k));
			q = add(q, a[k] - b, s.get(k));
		}
		for (int i = 0; i < q.length; i++)
			q[i] = held[i] ? 0 : -q[i];
		return q;
	}

	private FunctionValues eval(DifferentiableFunction fun, double[] x) throws LBFGSBException {
		evaluations++;
		FunctionValues fv = fun.getValues(x.clone());
		if (fv == null || fv.gradient == null || fv.gradient.length != x.length)
			throw new LBFGSBException("the function gave no value or a gradient of wrong size");
		return fv;
	}

	private static double[] project(double[] x, double[] l, double[] u) {
		double[] p = new double[x.length];
		for (int i = 0; i < x.length; i++)
			p[i] = Math.min(u[i], Math.max(l[i], x[i]));
		return p;
	}

	/**
	 * @return a + f * b
	 */
	private static double[] add(double[] a, double f, double[] b) {
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] + f * b[i];
		return r;
	}

	private static double dot(double[] a, double[] b) {
		double r = 0;
		for (int i = 0; i < a.length; i++)
			r += a[i] * b[i];
		return r;
	}
}
