/*
 * Appends one script string to another in place under the name "strApp". Exactly two strings are
 * accepted; the first is modified and returned, and the second is left unchanged.
 */
package concise.external.functions.system;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;

public class StrApp extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new StrApp());

    public StrApp() {
        super("strApp",
                "Append the second string to the first.",
                "",
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"s")},
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class,"s2")},
                null,
                null,
                null);
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Both arguments must be ExternalString; a number or other value is rejected rather than
        // converted to text.
        if (args.size() != 2 || !(args.get(0) instanceof ExternalString) || !(args.get(1) instanceof ExternalString))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        // For s="ab" and s2="cd", s holds "abcd" after the call.
        ExternalString s=(ExternalString)args.get(0);
        // The first argument is changed in place and handed back as the inout result, so the
        // caller's string variable holds the joined value afterwards.
        s.changeValue(s.get()+((ExternalString)args.get(1)).get());
        // The result array holds the same object that was passed in, not a copy.
        return new ExternalFunResult(new Object[0],new ExternalArray(s));
    }

}
