/*
 * Writes one value into a matrix under the name "matSet" and returns that same ExternalMatrix.
 * Unlike the other functions here, the constructor places the matrix in its own argument-info
 * array ahead of the row, column and data infos, and declares no output array. internalExecute
 * still expects all four values in one ExternalArray.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalMatrix;

/**
 * A function to set a new element on a given position in the given matrix.
 */
public class MatrixSet extends ExternalFunction {
    /**
     * Registration happens when the class is initialized.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixSet());

    public MatrixSet() {
        super("matSet",
                "Set the given data in the given position in the given matrix",
                "",
                null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat"),
                },
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalInteger.class, "row"),
                        new ExternalFunArgInfo(ExternalInteger.class, "col"),
                        new ExternalFunArgInfo(ExternalDouble.class, "data")},
                null, null,
                null);
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Four arguments are needed, in the order matrix, row, column, data. The value must be an
        // ExternalDouble, so an ExternalInteger value is rejected here.
        if (args.size() != 4 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalInteger)
                || !(args.get(2) instanceof ExternalInteger) || !(args.get(3) instanceof ExternalDouble)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix mat = (ExternalMatrix) args.get(0);
        int row = ((ExternalInteger) args.get(1)).get();
        int col = ((ExternalInteger) args.get(2)).get();
        double data = ((ExternalDouble) args.get(3)).get();

        // set is called on the matrix held by the passed-in ExternalMatrix, and row and column are
        // not range-checked in this method.
        mat.get().set(row, col, data);

        // The result is the argument object itself, not a new ExternalMatrix, so the caller gets
        // back the wrapper it passed in.
        return new ExternalFunResult(new Object[]{}, new ExternalArray(mat));
    }
}
