/*
 * Implements resetFontSize, which puts the default font size back into the current attribute set
 * and keeps colour, bold and italic.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ResetFontSize extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new ResetFontSize());

    public ResetFontSize() {
        super("resetFontSize", "Reset the font size attribute to its default value.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The size is read from NORMALTEXT, which is 14. The caller's set is changed in place and
        // returned.
        StyleConstants.setFontSize(sas, StyleConstants.getFontSize(TextConstants.NORMALTEXT));
        return new TextReturn(sas);
    }
}
