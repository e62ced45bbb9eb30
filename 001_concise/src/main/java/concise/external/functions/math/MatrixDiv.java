/*
 * Provides right matrix division under the name "matDiv": given mat1 and mat2, it returns the
 * matrix X that satisfies X·mat2 = mat1. internalExecute gets there by transposing both inputs,
 * solving with mat2 transposed as the coefficient matrix, and transposing the answer back.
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
 * A function to divide the first matrix with the second.
 */
public class MatrixDiv extends ExternalFunction {
    /**
     * Registered once, when the class is initialized.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixDiv());

    public MatrixDiv() {
        super("matDiv",
                "Divide the first matrix with the second",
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
        // Exactly two matrices are accepted, and other calls fail here before casting.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix m1 = (ExternalMatrix) args.get(0);
        ExternalMatrix m2 = (ExternalMatrix) args.get(1);

        // mat1 / mat2 = X with X mat2 = mat1, solved as mat2' X' = mat1'; this is not element-wise
        // division.
        ExternalMatrix res = new ExternalMatrix(m2.get().transpose().solve(m1.get().transpose()).transpose());

        return new ExternalFunResult(new Object[]{}, new ExternalArray(res));
    }
}
