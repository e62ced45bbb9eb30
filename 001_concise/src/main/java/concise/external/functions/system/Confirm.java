/*
 * Asks a yes/no question in a modal dialog and returns the answer as a boolean. The question is
 * required and a title may follow it, and the registered "confirm" instance turns the dialog's
 * option code into the single result value.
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

import javax.swing.JOptionPane;

public class Confirm extends ExternalFunction{
    public final static boolean ISREGISTERED = ExternalFunRegistry.register(new Confirm());

    public Confirm() {
        super("confirm",
                "Display a small window with optional title, containing"+
                        "the given question, a yes and a no button."+
                        "For yes/no, true/false is returned",
                "",
                null,
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class, "question")},
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class, "title")},
                null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalBoolean.class,"ok")});
    }

    @Override
    public ExternalFunResult internalExecute(Object[] internalArgs, ExternalArray args) throws ExternalFunException {
        // Only a missing or non-External first argument is rejected; arguments after the title are
        // ignored.
        if (args.size()<=0 || !(args.get(0) instanceof External))
            throw new ExternalFunException("Invalid number of arguments found in the function '"+getFunName()+"'");
        String title="";
        // If the second argument is absent, the title stays empty.
        if(args.size()>1 && args.get(1) instanceof External)
            title=args.get(1).toString();
        int ok=JOptionPane.showConfirmDialog(null,
                args.get(0).toString(),
                title,
                JOptionPane.YES_NO_OPTION);
        // showConfirmDialog returns 0 for yes, 1 for no and -1 when the window is closed, so both
        // no and closing the window give false.
        return new ExternalFunResult(new Object[0],new ExternalArray(new ExternalBoolean(ok==0)));
    }

}
