/*
 * Implements resetColor, which puts the default foreground colour back into the current attribute
 * set and leaves every other attribute as it was.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ResetColor extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new ResetColor());

    public ResetColor() {
        super("resetColor", "Reset the color attribute to its default value.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The set is changed in place. The colour is read from NORMALTEXT, which is black unless
        // initAttribs has changed it.
        StyleConstants.setForeground(sas, StyleConstants.getForeground(TextConstants.NORMALTEXT));
        return new TextReturn(sas);
    }
}
