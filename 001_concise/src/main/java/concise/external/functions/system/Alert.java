/*
 * Shows a script value's string form in a modal message dialog and returns nothing. The static
 * field registers one instance under the name "alert" when the class is initialized, and
 * internalExecute does the work on each call.
 */
package concise.external.functions.system;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.functions.ExternalFunction;
import concise.external.objects.ExternalArray;

import javax.swing.JOptionPane;

public class Alert extends ExternalFunction{
    /**
     * This runs once at class initialization, so the registry knows the function only after this
     * class has been loaded.
     */
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new Alert());

    public Alert() {
        super("alert",
                "The string representation of the given external is displayed in a small message window",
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
        if (args.size() != 1 || !(args.get(0) instanceof External))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        // The dialog is modal, so the call blocks until the user dismisses it.
        JOptionPane.showMessageDialog(null, args.get(0).toString());
        return new ExternalFunResult(new Object[0],new ExternalArray());
    }

}
