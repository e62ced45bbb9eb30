/*
 * Implements setBold, which turns bold on in the current attribute set for all text written after
 * it.
 */
package concise.external.functions.text;

import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.objects.ExternalArray;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SetBold extends TextFun {
    public static final boolean ISREGISTERED = ExternalFunRegistry.register(new SetBold());

    public SetBold() {
        super("setBold", "Set the bold attribute.", null);
    }

    public TextReturn execute(SimpleAttributeSet sas, StyledDocument sd, ExternalArray args)
            throws ExternalFunException {
        // The set is changed in place, so the same object is returned. Calling it when bold is
        // already on changes nothing.
        StyleConstants.setBold(sas, true);
        return new TextReturn(sas);
    }
}
