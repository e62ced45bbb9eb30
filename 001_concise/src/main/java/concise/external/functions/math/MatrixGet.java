/*
 * Reads a single entry of a matrix under the name "matGet". The caller passes the matrix and two
 * integer indices, and the value at that row and column comes back as one ExternalDouble.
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
 * A function to get an element in a given position in the given matrix.
 */
public class MatrixGet extends ExternalFunction {
    /**
     * Static initialization registers the function once the class loads.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixGet());

    public MatrixGet() {
        super("matGet",
                "Get the given data from the given position in the given matrix",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat"),
                        new ExternalFunArgInfo(ExternalInteger.class, "row"),
                        new ExternalFunArgInfo(ExternalInteger.class, "col")},
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalDouble.class, "dat")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Three arguments are required, in the order matrix, row, column. Both indices must be
        // ExternalInteger, so a double index is rejected here rather than truncated.
        if (args.size() != 3 || !(args.get(0) instanceof ExternalMatrix) || !(args.get(1) instanceof ExternalInteger)
        || !(args.get(2) instanceof ExternalInteger)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        ExternalMatrix mat = (ExternalMatrix) args.get(0);
        // The indices go straight to the matrix with no range check in this method, so
        // out-of-range handling is left to the matrix's own get.
        int row = ((ExternalInteger) args.get(1)).get();
        int col = ((ExternalInteger) args.get(2)).get();

        double dat = mat.get().get(row, col);

        // The double is wrapped so the result matches the single "dat" output.
        return new ExternalFunResult(new Object[]{}, new ExternalArray(new ExternalDouble(dat)));
    }
}
