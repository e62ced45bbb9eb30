package tools.opt.unconstained;

import java.util.ArrayList;

import lbfgsb.Bound;
import lbfgsb.DifferentiableFunction;
import lbfgsb.IterationFinishedListener;
import lbfgsb.IterationsInfo;
import lbfgsb.LBFGSBException;
import lbfgsb.Minimizer;
import lbfgsb.Result;
import lbfgsb.StopConditions;

import tools.math.interval.RealInterval;
import tools.opt.OptException;

/**
 * Class wrapping lbfgs-b
 *
 */
public class LbfgsB {

    /**
     * Passed as the function reduction factor. The run stops once the relative drop of f in one
     * step falls below this factor times machine epsilon (about 2.2e-16). So 1e12 stops near
     * 2.2e-4, 1e7 near 2.2e-9 and 10 near 2.2e-15; a smaller factor asks for more accuracy.
     */
    public static double ACCURARCY_LOW = 1e12;
    public static double ACCURARCY_MODERATE = 1e7;
    public static double ACCURARCY_VERYHIGH = 10.0;
    /**
     * Set once by the constructor; every getter reads from it.
     */
    private Result result;

    /**
     * Compute the minimum of a function with specified lower and upper bounds
     * for the point
     *
     * This is a box constrained optimization. This routine computes a minimum
     * of fun(x[],g[]) subject to the bounds
     *
     * l[i] <= x[i] <= u[i] means x[i] = Double.NEGATIVE_INFINITY (for no lower
     * bound) or x[i] = Double.POSITIVE_INFINITY (for no uper bound)
     *
     * @param fun an implementation of DifferentiableFunction
     * @param bounds the function's variables domain
     * @param startp an initial guess
     * @param accurarcy how accurate must be the solution
     * @param maxIter a maximum iteration number, if is <= 0 not iteration limit
     * is set
     * @param maxGradientNorm when to stop on gradient norm, if is <= 0 it's not
     * set
     * @param listener the listener for iteration steps
     * @throws OptException if an exception occurred during optimization
     */
    public LbfgsB(DifferentiableFunction fun, RealInterval[] bounds, double[] startp, double accurarcy, int maxIter, double maxGradientNorm, IterationFinishedListener listener) throws OptException {
        // The whole optimization runs inside the constructor. If it fails, OptException is thrown
        // and no object is created.
        Minimizer alg = new Minimizer();
        ArrayList<Bound> boun = new ArrayList<Bound>();
        for (RealInterval x : bounds) {
            // An infinite side is passed as null, so only finite limits reach the solver.
            boun.add(new Bound(x.getLower().doubleValue() != Double.NEGATIVE_INFINITY ? x.getLower() : null, x.getUpper().doubleValue() != Double.POSITIVE_INFINITY ? x.getUpper() : null));
        }
        alg.setBounds(boun);
        if (listener != null) {
            alg.setIterationFinishedListener(listener);
        }
        StopConditions cond = alg.getStopConditions();
        cond.setFunctionReductionFactor(accurarcy);
        // maxIter <= 0 and maxGradientNorm <= 0 switch the respective stop test off instead of
        // using the value.
        if (maxIter > 0) {
            cond.setMaxIterations(maxIter);
        } else {
            cond.setMaxIterationsInactive();
        }
        if (maxGradientNorm > 0) {
            cond.setMaxGradientNorm(maxGradientNorm);
        } else {
            cond.setMaxGradientNormInactive();
        }
        try {
            result = alg.run(fun, startp);
        } catch (LBFGSBException ex) {
            // Only the message is kept; the LBFGSBException itself is not attached as a cause.
            throw new OptException("Lbfgs-b failed:" + ex.getMessage());
        }
    }

    /**
     * Return the result object for the optimization
     *
     * @return the result object for the optimization
     */
    public Result getResult() {
        return result;
    }

    /**
     * Return a point where the function minimum is reached, null if the
     * termination was not normal
     *
     * @return a point where the function minimum is reached (or null)
     */
    public double[] getResX() {
        // Results are null only on an abnormal stop. Hitting the iteration limit still counts as
        // normal, so a point is returned then.
        if (result != null && isNormalTermination()) {
            return result.point;
        }
        return null;
    }

    /**
     * Return the function minimum, null if the termination was not normal
     *
     * @return the function minimum (or null)
     */
    public Double getResFx() {
        if (result != null && isNormalTermination()) {
            return result.functionValue;
        }
        return null;
    }

    /**
     * Return the gradient value, null if the termination was not normal
     *
     * @return the gradient array (or null)
     */
    public double[] getResGrad() {
        if (result != null && isNormalTermination()) {
            return result.gradient;
        }
        return null;
    }

    /**
     * Return if te termination was normal
     *
     * @return true if the termination condition was reached
     */
    public boolean isNormalTermination() {
        // Every stop type except ABNORMAL counts as normal, including MAX_ITERATIONS.
        return result != null && (result.iterationsInfo.type != IterationsInfo.StopType.ABNORMAL);
    }

    /**
     * Return if the accurarcy criteria was true at termination
     *
     * @return true if a real optimal point has been reached
     */
    public boolean isAccuraryReached() {
        // True only for OTHER_STOP_CONDITIONS. Stopping on the iteration limit reports false here
        // even though isNormalTermination is true.
        return result != null && (result.iterationsInfo.type == IterationsInfo.StopType.OTHER_STOP_CONDITIONS);
    }

    /**
     * Return if the input maximum iteration number was reached
     *
     * @return true if the iteration limit has been reached
     */
    public boolean isMaxIterReached() {
        return result != null && (result.iterationsInfo.type == IterationsInfo.StopType.MAX_ITERATIONS);
    }
}
