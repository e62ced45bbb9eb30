/*
 * Computes the determinant of one matrix under the name "matDet" and returns it as a single
 * ExternalDouble. The run-time check accepts exactly one ExternalMatrix argument, and anything
 * else raises an ExternalFunException naming the function.
 */
package concise.external.functions.math;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalMatrix;

/**
 * A function to compute the determinant of the given matrix.
 */
public class MatrixDet extends ExternalFunction {
    /**
     * Registration runs as a side effect of loading this class.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new MatrixDet());

    public MatrixDet() {
        super("matDet",
                "Compute the determinant of the given matrix",
                "",
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalMatrix.class, "mat")
                },
                null, null,
                new ExternalFunArgInfo[]{
                        new ExternalFunArgInfo(ExternalDouble.class, "det")
                });
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        if (args.size() != 1 || !(args.get(0) instanceof ExternalMatrix)) {
            throw new ExternalFunException("Invalid argument found in the function '" + this.getFunName() + "'");
        }

        // For [[1,2],[3,4]] this is 1·4 − 2·3 = −2. The primitive is wrapped in ExternalDouble
        // below so it fits the ExternalArray result.
        double det = ((ExternalMatrix) args.get(0)).get().determinant();

        // One output, matching the "det" entry declared in the constructor.
        return new ExternalFunResult(new Object[]{}, new ExternalArray(new ExternalDouble(det)));
    }
}
