/*
 * Implements the ifNotEmpty text function, which appends its second argument to the document only
 * when its first argument is not empty. Both script arguments are declared optional, so execute
 * checks that there are exactly two before testing anything. When the test passes, the text goes
 * into the caller's document through TextConstants.appendExternal in the current attributes.
 */
package concise.external.functions.text;

import concise.external.External;
import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public class IfNotEmpty extends TextFun {
    /**
     * Initialising the class calls ExternalFunRegistry.register with a new instance; the flag
     * keeps the value register returns.
     */
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new IfNotEmpty());

    public IfNotEmpty() {
        super("ifNotEmpty", "If the first argument is not empty, the " +
                "second will be written in the output.", null, null, null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(External.class, "testarg"),
                        new ExternalFunArgInfo(External.class, "text")});
    }

    /**
     * With one, zero or three arguments nothing is written. The attribute set is returned
     * unchanged, and the document is changed in place.
     */
    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // An empty array or an empty text counts as an empty first argument. An array second
        // argument is appended element by element; anything else is appended as one value.
        if (args.size() == 2 && !(args.get(0) instanceof ExternalArray
                ? ((ExternalArray) args.get(0)).isEmpty() : args.get(0).toString().isEmpty())) {
            External arg = args.get(1);
            if (arg instanceof ExternalArray) {
                for (External e : (ExternalArray) arg)
                    sd = TextConstants.appendExternal(sd, e, sas);
            } else {
                sd = TextConstants.appendExternal(sd, arg, sas);
            }
        }
        return new TextReturn(sas);
    }
}
