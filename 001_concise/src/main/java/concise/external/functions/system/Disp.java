/*
 * Writes a script value's string form to standard output and returns nothing; the "disp" instance
 * registers itself when the class is initialized.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;

public class Disp extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new Disp());

    public Disp() {
        super("disp",
                "The string representation of the given external is displayed in the console",
                "",
                null,
                null,
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(External.class,"out") },
                null,
                null,
                null);
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Exactly one argument is required; any other count raises the same error.
        if (args.size() != 1 || !(args.get(0) instanceof External))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        // print adds no line break, so consecutive calls run together on one line unless the value
        // itself ends with a newline.
        System.out.print(args.get(0).toString());
        return new ExternalFunResult(new Object[0],new ExternalArray());
    }

}
