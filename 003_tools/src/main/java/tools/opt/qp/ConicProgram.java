package tools.opt.qp;

import tools.math.Vector;
import tools.opt.OptProgram;

/**
 * Class modeling a conic programming problem
 *
 */
public class ConicProgram extends OptProgram {

    /**
     * Return the variable number for the program
     *
     * @return the variable number
     */
    @Override
    public int getVariableNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return the total constraints number
     *
     * @return the constraints number
     */
    @Override
    public int getConstraintNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return true if the program is a CSP
     *
     * @return true if the program is a CSP
     */
    @Override
    public boolean isCSP() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Calculate f(x) for the program
     *
     * @param x a real vector of size n (n is the number of the program's
     * variables)
     * @return f(x) for the program
     */
    @Override
    public double fx(Vector x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Calculate F(x)=(f_n+1(x),f_n+2(x),...,f_m(x)) for the program
     *
     * @param x a real vector of size n (n is the number of the program's
     * variables)
     * @return F(x) for the program
     */
    @Override
    public Vector Fx(Vector x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
