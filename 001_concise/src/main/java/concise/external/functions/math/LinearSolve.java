/*
 * Exposes linear-system solving under the name "linSol". The constructor declares a matrix A and a
 * vector b as inputs and a vector x as output. internalExecute checks the runtime arguments
 * against that shape, solves the system, and wraps x as the single result.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalMatrix;
import concise.external.values.ExternalVector;

/**
 * A function to solve the linear system equation Ax=b
 */
public class LinearSolve extends ExternalFunction {
    /**
     * Runs once when the class is initialized, and the instance created here is what the registry
     * receives.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new LinearSolve());

    public LinearSolve() {
        super("linSol",
                "Solve the linear system equation Ax=b",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "A"),
                        new ExternalFunArgInfo(ExternalVector.class, "b")},
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalVector.class, "x")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Checks count and type before the casts below, so a wrong call raises an
        // ExternalFunException naming the function rather than a ClassCastException.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalVector)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix A = (ExternalMatrix) args.get(0);
        ExternalVector b = (ExternalVector) args.get(1);

        // For example, A = [[2,0],[0,4]] and b = [2,8] give x = [1,2].
        ExternalVector x = new ExternalVector(A.get().solve(b.get()));

        // The returned ExternalArray holds one element, in line with the single output info "x"
        // declared in the constructor.
        return new ExternalFunResult(new Object[]{}, new ExternalArray(x));
    }
}
