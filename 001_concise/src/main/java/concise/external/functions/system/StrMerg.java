/*
 * Concatenates two script strings into a new string under the name "strMerg" and leaves both
 * inputs unchanged, unlike an in-place append.
 */
package concise.external.functions.system;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;

public class StrMerg extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new StrMerg());

    public StrMerg() {
        super("strMerg",
                "Merge the two string return the result",
                "",
                null,
                null,
                new ExternalFunArgInfo[] { new ExternalFunArgInfo(ExternalString.class,"s"),
                                           new ExternalFunArgInfo(ExternalString.class,"s2") },
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"res")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Exactly two ExternalString arguments are required; other types are rejected rather than
        // turned into text.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalString) || !(args.get(1) instanceof ExternalString))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        // For s="ab" and s2="cd", res is "abcd"; an empty s2 gives a copy of s's text.
        String res=((ExternalString)args.get(0)).get()+((ExternalString)args.get(1)).get();
        // A fresh ExternalString is built, so later changes to the result cannot affect either
        // input.
        return new ExternalFunResult(new Object[0], new ExternalArray(new ExternalString(res)));
    }

}
