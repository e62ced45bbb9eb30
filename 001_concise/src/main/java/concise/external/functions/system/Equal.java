/*
 * Compares two script values by their string forms and returns a boolean. The "equal" instance,
 * registered at class initialization, checks for exactly two arguments and wraps the result in a
 * one-element return array.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalBoolean;

public class Equal extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new Equal());

    public Equal() {
        super("equal",
                "Compare the two given externals (as strings) and return true is they are equal",
                "",
                null,
                null,
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(External.class,"ex1"),new ExternalFunArgInfo(External.class,"ex2") },
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalBoolean.class,"equal")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // A call with one or three arguments fails here rather than comparing only some of them.
        if (args.size() != 2 || !(args.get(0) instanceof External)  || !(args.get(1) instanceof External))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        // Only the toString forms are compared, so values of different types count as equal
        // whenever their strings match, and the comparison is case sensitive.
        boolean equal=args.get(0).toString().equals(args.get(1).toString());
        return new ExternalFunResult(new Object[0],new ExternalArray(new ExternalBoolean(equal)));
    }

}
