/*
 * Returns the current system time as a string under the script name "getTime", with the text
 * formatted by MyUtils.now.
 */
package concise.external.functions.system;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;

import tools.MyUtils;

public class GetSystemTime extends ExternalFunction {
    /**
     * The static initializer registers the instance when the class is first initialized.
     */
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new GetSystemTime());

    public GetSystemTime() {
        super("getTime",
                "Return the system time as a string.",
                "",
                null,
                null,
                null,
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalString.class, "time")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // No argument check is made, so any arguments passed are ignored and the single return
        // value is the time string.
        return new ExternalFunResult(new Object[0],new ExternalArray(new ExternalString(MyUtils.now())));
    }
}
