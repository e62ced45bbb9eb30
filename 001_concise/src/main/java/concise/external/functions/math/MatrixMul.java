/*
 * Multiplies two matrices under the name "matMul" and returns the product as one ExternalMatrix.
 * The product from mult is wrapped in a tools.math.Matrix before it is handed to ExternalMatrix.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalMatrix;

import tools.math.Matrix;

/**
 * A function to multiply the two given matrices.
 */
public class MatrixMul extends ExternalFunction {
    /**
     * Registered once the class is initialized.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixMul());

    public MatrixMul() {
        super("matMul",
                "Multiply the two given matrices",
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
        // The two-matrix check runs before any cast.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix m1 = (ExternalMatrix) args.get(0);
        ExternalMatrix m2 = (ExternalMatrix) args.get(1);

        // This is a matrix product, not an element-wise one: a 2×3 times a 3×2 gives a 2×2, and
        // mat1's column count must equal mat2's row count. Order matters, so swapping mat1 and
        // mat2 generally changes the result.
        ExternalMatrix res = new ExternalMatrix(new Matrix(m1.get().mult(m2.get())));

        return new ExternalFunResult(new Object[]{}, new ExternalArray(res));
    }
}
