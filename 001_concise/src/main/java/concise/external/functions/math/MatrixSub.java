/*
 * Subtracts one matrix from another under the name "matSub" and returns mat1 − mat2 as a single
 * ExternalMatrix. The flow matches the other two-matrix functions here: shape check, one library
 * call, one-element result.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalMatrix;

/**
 * A function to subtract two matrices.
 */
public class MatrixSub extends ExternalFunction {
    /**
     * Registered as a side effect of loading the class.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixSub());

    public MatrixSub() {
        super("matSub",
                "Subtract the second matrix from the first",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat1"),
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat2")},
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "res")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Exactly two matrices are accepted, and their order decides which one is subtracted.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix m1 = (ExternalMatrix) args.get(0);
        ExternalMatrix m2 = (ExternalMatrix) args.get(1);

        // The difference is taken element by element, e.g. [[5,5],[5,5]] minus [[1,2],[3,4]] gives
        // [[4,3],[2,1]]. Swapping the arguments negates the result.
        ExternalMatrix res = new ExternalMatrix(m1.get().sub(m2.get()));

        return new ExternalFunResult(new Object[]{}, new ExternalArray(res));
    }
}
