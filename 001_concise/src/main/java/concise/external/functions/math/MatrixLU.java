/*
 * Factorizes a matrix with DenseLU under the name "matLU" and returns three results in order: the
 * L factor, the U factor, and the row pivots as a vector. The input must be a single
 * ExternalMatrix. The factorization object is used only to pull out those three parts.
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

import no.uib.cipr.matrix.DenseLU;

/**
 * A function to LU-decompose a given matrix.
 */
public class MatrixLU extends ExternalFunction {
    /**
     * Registration is a side effect of class initialization.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixLU());

    public MatrixLU() {
        super("matLU",
                "Compute the LU decomposition of the given matrix",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat")
                },
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "L"),
                        new ExternalFunArgInfo(ExternalMatrix.class, "U"),
                        new ExternalFunArgInfo(ExternalVector.class, "rowPiv")
                });
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Only one matrix argument is allowed, and anything else is rejected before DenseLU is
        // called.
        if (args.size() != 1 || !(args.get(0) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        // The pivots recorded by this factorization become the third output, next to the two
        // factors.
        DenseLU lu = DenseLU.factorize((((ExternalMatrix) args.get(0)).get()));

        // The order L, U, pivots here follows the order of the three output infos declared in the
        // constructor.
        return new ExternalFunResult(new Object[]{},
                new ExternalArray(new ExternalMatrix(lu.getL()), new ExternalMatrix(lu.getU()),
                        new ExternalVector(lu.getPivots())));
    }
}
