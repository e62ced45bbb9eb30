/*
 * Implements setFontSize, which sets the font size of the current attributes from an integer
 * argument.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunArgInfo;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;
import concise.external.values.ExternalInteger;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetFontSize extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetFontSize());

    public SetFontSize() {
        super("setFontSize", "Set the font size attribute to the given value.", null, null,
                new ExternalFunArgInfo[]{new ExternalFunArgInfo(ExternalInteger.class, "size")}, null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // With exactly one argument that value becomes the size, for example 20. With any other
        // count the size falls back to NORMALTEXT's 14, so an empty call behaves like
        // resetFontSize.
        if (args.size() == 1)
            StyleConstants.setFontSize(sas, ((ExternalInteger) args.get(0)).get());
        else StyleConstants.setFontSize(sas, StyleConstants.getFontSize(TextConstants.NORMALTEXT));
        return new TextReturn(sas);
    }
}
