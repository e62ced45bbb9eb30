/*
 * Adds two matrices under the name "matAdd". It follows the same pattern as the other math
 * functions here: argument info declared in the constructor, a shape check at run time, one
 * library call, and a one-element result.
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
 * A function to add two matrices.
 */
public class MatrixAdd extends ExternalFunction {
    /**
     * Evaluated at class initialization, so the function is registered only once this class has
     * been loaded.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixAdd());

    public MatrixAdd() {
        super("matAdd",
                "Add the two given matrices",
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
        // Rejects any call that is not exactly two matrices, before a cast can fail.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix m1 = (ExternalMatrix) args.get(0);
        ExternalMatrix m2 = (ExternalMatrix) args.get(1);

        // The sum is taken element by element, e.g. [[1,2],[3,4]] plus [[1,1],[1,1]] gives
        // [[2,3],[4,5]]. The cast hands the ExternalMatrix constructor a
        // no.uib.cipr.matrix.Matrix.
        ExternalMatrix res = new ExternalMatrix((Matrix) m1.get().add(m2.get()));

        return new ExternalFunResult(new Object[]{}, new ExternalArray(res));
    }
}
