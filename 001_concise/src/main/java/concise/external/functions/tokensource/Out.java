/*
 * Defines an external function registered as "out" that accepts one or two integer arguments and
 * packs them into a Pair. The Pair is returned as the single internal result object, together with
 * an empty external array. Any other argument shape raises an ExternalFunException.
 */
package concise.external.functions.tokensource;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalInteger;

import tools.classes.Pair;

public class Out extends ExternalFunction{

    /**
     * Registers one shared instance when the class is initialised; the field only keeps the
     * registry's return value.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new Out());

    public Out() {
        super("out", "This function has either one or two integer args which are passed to the tokensource.",
                "", null, null,
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(ExternalInteger.class, "mainId") },
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(ExternalInteger.class, "supplementaryId") },
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(Pair.class, "pair") }, null);
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        if (args.size() ==1 && args.get(0) instanceof ExternalInteger) {
            int mainId = ((ExternalInteger) args.get(0)).get();
            // With one argument, the Pair is built from mainId alone and the returned external
            // array stays empty.
            return new ExternalFunResult(new Object[] {new Pair(Integer.valueOf(mainId))}, new ExternalArray());
        }
        else if (args.size()==2 && args.get(0) instanceof ExternalInteger && args.get(1) instanceof ExternalInteger){
            int mainId = ((ExternalInteger) args.get(0)).get();
            int supplementaryId = ((ExternalInteger) args.get(1)).get();
            return new ExternalFunResult(new Object[] {new Pair(Integer.valueOf(mainId), Integer.valueOf(supplementaryId))}, new ExternalArray());
        } else {
            // Reached when the count is neither one nor two, and also when either argument is not
            // an ExternalInteger.
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        }
    }
}
