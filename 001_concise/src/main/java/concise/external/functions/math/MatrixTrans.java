/*
 * Transposes one matrix under the name "matTran" and returns the transpose as the single output
 * "matT". After the argument check, the cast, transpose and wrap all happen in one return
 * expression.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalMatrix;

import no.uib.cipr.matrix.Matrix;

/**
 * A function to transpose a given matrix.
 */
public class MatrixTrans extends ExternalFunction {
    /**
     * Registered once, at class initialization.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixTrans());

    public MatrixTrans() {
        super("matTran",
                "Transpose the given matrix",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat")
                },
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "matT")
                });
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Only one matrix is accepted, and other calls fail before the cast.
        if (args.size() != 1 || !(args.get(0) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        // Entry (i, j) moves to (j, i), so a 2×3 matrix comes back as 3×2. The result is cast to
        // no.uib.cipr.matrix.Matrix for the ExternalMatrix constructor.
        return new ExternalFunResult(new Object[]{},
                new ExternalArray(new ExternalMatrix((Matrix) ((ExternalMatrix) args.get(0)).get().transpose())));
    }
}
